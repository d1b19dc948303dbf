/*
 * Text view that can draw a quote icon in front of its text.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.quadevio.aijiaxiaomei.R;

public class EvalTagTextView extends AppCompatTextView {
    private View view;

    public EvalTagTextView(Context context) {
        this(context, null);
    }

    public EvalTagTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvalTagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A leading space is added and then covered by an ImageSpan over index 0 to 1, so the quote
     * bitmap, at its own pixel size and bottom-aligned, takes that slot. Example: "good" becomes "
     * good", with the icon in place of the space.
     */
    public void setContent(String str) {
        SpannableString spannableString = new SpannableString(" " + str);
        Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pic_quote_yezhu);
        Drawable drawable = new BitmapDrawable(bm);
        drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
