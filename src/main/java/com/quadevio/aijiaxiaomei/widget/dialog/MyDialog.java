/*
 * The constructor inflates the shared confirm layout, keeps its four text views, shows the message
 * line, hides the cancel button and wires both buttons to whichever listener is stored when the
 * click happens. Calling setNoOnclickListener is what reveals the cancel button. Neither button
 * dismisses the dialog on its own.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;

/**
 * 标题 + 内容 + 确定/取消 的提示框（布局 dialog_confirm_bag）。
 * 没有设置取消监听时只显示确定按钮；点击后回调监听，由调用方关闭。
 */
public class MyDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView tvYes;
    private final TextView tvNo;

    /**
     * Null until set; a click before that does nothing.
     */
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public MyDialog(Context context, int theme) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_bag, null);
        tvTitle = (TextView) view.findViewById(R.id.win_title);
        tvMessage = (TextView) view.findViewById(R.id.win_content);
        tvYes = (TextView) view.findViewById(R.id.win_sure);
        tvNo = (TextView) view.findViewById(R.id.win_cannel);
        tvMessage.setVisibility(View.VISIBLE);
        tvNo.setVisibility(View.GONE);
        // The listener field is read on each click, so listeners can be set before or after show.
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
        setContentView(view);
    }

    /**
     * Calls with a String argument pick this overload and fill tvTitle. A CharSequence argument
     * goes to Dialog's own setTitle instead, which does not touch tvTitle.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        // A null str keeps the layout's button text, so only the listener changes.
        if (str != null) {
            tvYes.setText(str);
        }
        this.yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        if (str != null) {
            tvNo.setText(str);
        }
        // The button becomes visible even with a null listener, in which case clicking it does
        // nothing.
        tvNo.setVisibility(View.VISIBLE);
        this.noOnclickListener = listener;
    }

    public interface onYesOnclickListener {
        void onYesOnclick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
