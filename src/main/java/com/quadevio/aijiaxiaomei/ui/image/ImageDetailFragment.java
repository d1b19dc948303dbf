/*
 * Shows one image from a URL. newInstance stores the URL in the arguments, onCreate reads it back,
 * onCreateView inflates the layout and attaches the photo gesture helper, and onActivityCreated
 * starts the Glide load. Tapping the photo closes the hosting activity. A long press offers to
 * save the image: the bitmap is fetched again and saved on a worker thread, and the result is
 * reported on the UI thread. The progress bar is shown when loading starts and hidden on success
 * or failure.
 */
package com.quadevio.aijiaxiaomei.ui.image;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ImageUtil;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogChooseInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCircle;
import com.quadevio.aijiaxiaomei.widget.photoview.PhotoViewAttacher;

import java.io.FileNotFoundException;

/**
 * 显示一张大图
 */
public class ImageDetailFragment extends Fragment {

    /**
     * Set from the "url" argument in onCreate and null if the fragment has no arguments. The same
     * value is used both to display the image and to save it.
     */
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher mAttacher;
    /**
     * The hosting activity, captured in onCreateView. The save dialog and the UI-thread toasts use
     * it, so it must be set before any long press.
     */
    private Activity cxt;

    /**
     * Factory method to generate a new instance of the fragment given an image url.
     *
     * @param imageUrl The image url to load
     * @return A new instance of ImageDetailFragment with the url argument
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        // Fragment arguments survive recreation by the system, unlike constructor parameters, so
        // the URL travels in this Bundle.
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cxt = getActivity();
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);
        // Created right after the view lookup because both listeners below and the update call in
        // onResourceReady depend on it.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The null check covers a tap that arrives after the fragment is detached,
                    // when getActivity returns null.
                    activity.finish();
                }
            }
        });

        //长按图片弹出保存对话框
        mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DialogCircle dialogCircle = new DialogCircle(cxt, null, new DialogChooseInterface() {
                    @Override
                    public void comfirm() {
                        // Fetching and saving the bitmap run off the main thread. Each toast is
                        // posted back with runOnUiThread because it touches the UI.
                        ThreadUtil.executeMore(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A false result shows the failure toast. A
                                    // FileNotFoundException is only printed, so the user sees no
                                    // message in that case.
                                    boolean result = ImageUtil.insertImage(cxt, GlideUtils.getBitmap(mImageUrl));

                                    if (result) {
                                        cxt.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                T.showShort("保存图片成功");
                                            }
                                        });
                                    } else {
                                        cxt.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                T.showShort("保存图片失败");
                                            }
                                        });
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public String getTitle() {
                        return "保存到手机";
                    }
                });
                dialogCircle.show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here, when mImageView and progressBar are both set, because the callbacks
        // below use them.
        GlideUtils.loadImage(mImageUrl, new GlideDrawableImageViewTarget(mImageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                progressBar.setVisibility(View.GONE);
                T.showShort("图片加载失败");
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                progressBar.setVisibility(View.GONE);
                // Notifies the attacher after the drawable is set, so that it works from the newly
                // loaded image.
                mAttacher.update();
            }
        });
    }
}
