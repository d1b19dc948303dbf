/*
 * Builds a nickname dialog from its layout with a fixed title. The save button passes the trimmed
 * input to the listener registered through setYesOnclickListener and leaves the dialog open, while
 * the cancel button only dismisses it.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;

/**
 * 设置昵称的对话框（布局 dialog_nick_setting）：点保存把输入的昵称（去掉首尾空格）交给监听，
 * 由调用方提交，成功后再关闭。
 */
public class NickSettingDialog extends Dialog {

    private final EditText etNick;
    private final TextView tvYes;
    /**
     * Null until setYesOnclickListener is called; while it is null, tapping save does nothing.
     */
    private onYesOnclickListener yesOnclickListener;

    public NickSettingDialog(Activity activity) {
        super(activity, R.style.MyDialogNew);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_nick_setting, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.win_title);
        etNick = (EditText) view.findViewById(R.id.et_nick);
        tvYes = (TextView) view.findViewById(R.id.win_sure);
        TextView tvNo = (TextView) view.findViewById(R.id.win_cannel);
        tvTitle.setText("设置昵称");
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    // Input of only spaces arrives as an empty string, so the listener has to
                    // reject it itself. The dialog stays open here, so the listener closes it
                    // after a successful submit.
                    yesOnclickListener.onYesClick(etNick.getText().toString().trim());
                }
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        // A null label keeps the button text from the layout.
        if (str != null) {
            tvYes.setText(str);
        }
        this.yesOnclickListener = listener;
    }

    public interface onYesOnclickListener {
        void onYesClick(String nick);
    }
}
