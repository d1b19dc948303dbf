/*
 * Shows one drawable resource full screen. newInstance stores the resource id in the arguments;
 * onCreateView reads it back, fills the shared image_detail_fragment layout, makes the image
 * zoomable with PhotoViewAttacher and finishes the host activity on a tap.
 */
package com.quadevio.aijiaxiaomei.ui.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.photoview.PhotoViewAttacher;

/**
 * 显示一张本地资源图 (drawable id), 可缩放, 点一下关闭
 */
public class ImageDetailLocalFragment extends Fragment {

    public static Fragment newInstance(int resId) {
        ImageDetailLocalFragment f = new ImageDetailLocalFragment();
        Bundle args = new Bundle();
        args.putInt("resId", resId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        // The drawable is loaded synchronously, so the loading indicator is never needed.
        v.findViewById(R.id.loading).setVisibility(View.GONE);
        // getInt returns 0 for a missing key, and 0 is never a valid Android resource id, so 0
        // means "no image".
        int resId = getArguments() != null ? getArguments().getInt("resId") : 0;
        if (resId != 0) {
            imageView.setImageResource(resId);
        }
        // Attached after setImageResource so zooming starts from the loaded drawable.
        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                FragmentActivity activity = getActivity();
                // If the fragment is no longer attached, the tap is ignored.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        return v;
    }
}
