/*
 * Callbacks a crop screen implements; BasePhotoCropActivity passes itself through them to
 * CropHelper.handleResult.
 */
package com.quadevio.aijiaxiaomei.ui.photocropper;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    CropParams getCropParams();

    void onCropFailed(String message);

    void setUri(Uri uri);

    Activity getContext();

}
