/*
 * Shows one Bitmap full screen inside an image detail page. newInstance puts the bitmap in the
 * arguments, and onCreateView reads it back, fills the shared image_detail_fragment layout, makes
 * it zoomable with PhotoViewAttacher and closes the host activity on a tap.
 */
package com.quadevio.aijiaxiaomei.ui.image;

import android.graphics.Bitmap;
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
 * 显示一张 Bitmap 大图, 可缩放, 点一下关闭
 */
public class ImageDetailBitmapFragment extends Fragment {

    public static Fragment newInstance(Bitmap bitmap) {
        ImageDetailBitmapFragment f = new ImageDetailBitmapFragment();
        Bundle args = new Bundle();
        // Keeping the bitmap in the arguments rather than a field means it comes back when the
        // system recreates the fragment.
        args.putParcelable("bitmap", bitmap);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        // The image is already in memory, so the loading indicator in the shared layout is hidden
        // at once.
        v.findViewById(R.id.loading).setVisibility(View.GONE);
        // Missing arguments or a missing key leave the ImageView empty but still zoomable and
        // tappable.
        Bitmap bitmap = getArguments() != null ? (Bitmap) getArguments().getParcelable("bitmap") : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        // The attacher is created after the image is set, so it starts from the bitmap's size.
        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                FragmentActivity activity = getActivity();
                // getActivity() is null once the fragment is detached; a late tap then does
                // nothing.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        return v;
    }
}
