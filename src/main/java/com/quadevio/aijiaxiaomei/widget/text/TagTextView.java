/*
 * Builds a single SpannableStringBuilder from tags and content. Each non-empty tag gets a TagSpan
 * and a trailing space, and the content follows. TagSpan replaces the tag characters with a badge.
 * Both getSize and draw use the same 80% text size and 4dp side padding, so the width reserved by
 * layout matches what is painted.
 */
package com.quadevio.aijiaxiaomei.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

/**
 * 标题前带标签的TextView：每个标签画成圆角色块（白字），后面接正文。
 */
public class TagTextView extends AppCompatTextView {

    private static final int TAG_COLOR = Color.parseColor("#fa5675");

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param content 正文
     * @param tags    正文前的标签，空的标签不显示
     */
    public void setContentAndTag(String content, List<String> tags) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (tags != null) {
            for (String tag : tags) {
                // Null or empty tags are skipped, so they draw no badge and add no space.
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                int start = builder.length();
                builder.append(tag);
                // Exclusive on both ends so that text inserted next to the tag does not join the
                // badge.
                builder.setSpan(new TagSpan(), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A space after each badge, outside the span, separates it from the next tag or
                // from the content.
                builder.append(" ");
            }
        }
        if (content != null) {
            builder.append(content);
        }
        setText(builder);
    }

    private class TagSpan extends ReplacementSpan {
        /**
         * Read once per span from the enclosing view's resources; every dp spacing below is
         * multiplied by this value.
         */
        private final float density = getResources().getDisplayMetrics().density;
        private final RectF rect = new RectF();

        private float textSize(Paint paint) {
            // Badge text is 80% of the line's text size, so a 15px line gives 12px badge text.
            return paint.getTextSize() * 0.8f;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The shared paint is restored after measuring because the layout reuses it for the
            // rest of the text.
            float old = paint.getTextSize();
            paint.setTextSize(textSize(paint));
            float width = paint.measureText(text, start, end);
            paint.setTextSize(old);
            // The width reported to layout is the scaled text width plus 4dp padding on each side.
            // For example, 40px of text at density 2 gives 56.
            return Math.round(width + 8 * density);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            int oldColor = paint.getColor();
            float oldSize = paint.getTextSize();
            // The line's font metrics are captured before the paint is shrunk, so the badge is
            // centred on the normal text rather than on its own.
            Paint.FontMetrics lineFm = paint.getFontMetrics();
            paint.setTextSize(textSize(paint));
            float width = paint.measureText(text, start, end) + 8 * density;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Vertical centre of the surrounding text. Ascent is negative, so the baseline y plus
            // the mean of ascent and descent lands mid-glyph.
            float centerY = y + (lineFm.ascent + lineFm.descent) / 2;
            // Half the badge height: half of the smaller text's ascent-to-descent span, plus 1dp.
            float half = (fm.descent - fm.ascent) / 2 + 1 * density;
            rect.set(x, centerY - half, x + width, centerY + half);
            paint.setColor(TAG_COLOR);
            canvas.drawRoundRect(rect, 2 * density, 2 * density, paint);
            paint.setColor(Color.WHITE);
            // Text starts after the 4dp left padding, with its baseline placed so the glyphs
            // centre on centerY.
            canvas.drawText(text, start, end, x + 4 * density, centerY - (fm.ascent + fm.descent) / 2, paint);
            // Colour and size are restored because the paint is shared with the rest of the line.
            paint.setColor(oldColor);
            paint.setTextSize(oldSize);
        }
    }
}
