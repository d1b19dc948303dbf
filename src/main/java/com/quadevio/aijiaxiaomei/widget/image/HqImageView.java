/*
 * A RelativeLayout that inflates view_hqhead into itself and shows a head image with an identity
 * badge over it. All three constructors call initView, which fills the two public ImageView fields
 * the setters use. The head image can be set from a URL (through GlideUtils with a default
 * drawable), a Bitmap or a resource id. Each setter shows the badge only when identity is 1.
 */
package com.quadevio.aijiaxiaomei.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

public class HqImageView extends RelativeLayout {
    public ImageView iv_hqhead, iv_dentity;
    private RelativeLayout layout = null;
    private Context mContext;

    public HqImageView(Context context) {
        super(context);
        initView(context);
    }

    public HqImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HqImageView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        if (layout == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a non-null root and no attachToRoot argument, inflate attaches the inflated
            // views to this view and returns that root, so layout ends up being this HqImageView
            // itself.
            layout = (RelativeLayout) inflater.inflate(R.layout.view_hqhead, this);
        }
        iv_hqhead = (ImageView) layout.findViewById(R.id.iv_hqhead);
        iv_dentity = (ImageView) layout.findViewById(R.id.iv_dentity);
    }

    /**
     * 加载网络图片
     *
     * @param imgUrl   头像URL
     * @param identity 身份类型，为1时显示身份标识
     */
    public void setImageResource(String imgUrl, int identity) {
        GlideUtils.loadImage(imgUrl, R.drawable.iv_head_default, iv_hqhead);
        // INVISIBLE rather than GONE, so the hidden badge still keeps its space in the layout.
        iv_dentity.setVisibility(identity == 1 ? VISIBLE : INVISIBLE);
    }

    /**
     * 加载bitmap
     */
    public void setImageBitmap(Bitmap bitmap, int identity) {
        iv_hqhead.setImageBitmap(bitmap);
        iv_dentity.setVisibility(identity == 1 ? VISIBLE : INVISIBLE);
    }

    /**
     * 加载本地图片
     *
     * @param resource 资源文件
     */
    public void setIntImageResoure(int resource, int identity) {
        iv_hqhead.setImageResource(resource);
        iv_dentity.setVisibility(identity == 1 ? VISIBLE : INVISIBLE);
    }

}
