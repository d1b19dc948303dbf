/*
 * Provides one registration form entry with a title and either a text field or an image picker,
 * chosen by type. Init inflates view_reg. For type 2 it hides the text field and shows the image
 * area. A click on that image records this entry's id in NeibActRegActivity.count and opens
 * DialogCrop with this view's cropParams. Callers later read the text through getEditText, or push
 * the cropped image back with setImageBitmap and setImgPath and read the path with getImgpath.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.neib.NeibActRegActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCrop;

public class RegView extends LinearLayout {

    private View li_img;
    private ImageView iv_img;
    /**
     * Each of the three constructors creates it before Init, so it exists by the time the image
     * click handler passes it to DialogCrop.
     */
    public CropParams cropParams;
    private EditText editText;

    private int type;//类型 是输入框 还是选取图片
    private String tip;//提示 标题
    private String img_path;
    /**
     * Identifies this entry when it starts a crop. It is written to a single static field, so only
     * the id of the most recently clicked entry is held there.
     */
    private int id;

    public RegView(Activity context, String t, int type, int id) {
        super(context);
        cropParams = new CropParams(200);
        Init(context, t, type, id);
    }

    public RegView(Activity context, AttributeSet attrs, String t, int type, int id) {
        super(context, attrs);
        cropParams = new CropParams(200);
        Init(context, t, type, id);
    }

    public RegView(Activity context, AttributeSet attrs, int defStyle, String t, int type, int id) {
        super(context, attrs, defStyle);
        cropParams = new CropParams(200);
        Init(context, t, type, id);
    }

    public int getType() {
        return type;
    }

    private void Init(final Activity context, String t, int type, int id) {
        this.id = id;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_reg, this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        li_img = findViewById(R.id.li_img);
        iv_img = (ImageView) findViewById(R.id.iv_img);

        editText = (EditText) findViewById(R.id.editText);
        this.type = type;
        // Any type other than 2 keeps the layout's default visibility, and no click handler is
        // attached to the image.
        if (type == 2) {
            editText.setVisibility(View.GONE);
            li_img.setVisibility(View.VISIBLE);

            iv_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NeibActRegActivity.count = RegView.this.id;
                    new DialogCrop(context,cropParams,2).show();
                }
            });
        }
        tip = t;
        tv_title.setText(t);
    }

    /**
     * Returns the typed text even for type 2 entries, where the field is hidden.
     */
    public String getEditText() {
        return editText.getText().toString();
    }

    public String getTip() {
        return tip;
    }

    public void setImageBitmap(Bitmap b) {
        iv_img.setImageBitmap(b);
    }

    public void setImageDefault() {
        iv_img.setImageResource(R.drawable.icon_addpic_unfocused);
    }

    public String getImgpath() {
        return img_path;
    }

    public void setImgPath(String img_path) {
        this.img_path = img_path;
    }
}
