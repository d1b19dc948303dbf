/*
 * Shows a bottom sheet with two photo-source actions and a cancel button, in two variants chosen
 * by constructor. The CropParams variant gets its gallery and capture intents from CropHelper and
 * chooses request codes, so the calling activity's onActivityResult can tell gallery, crop-gallery
 * and camera results apart. The PicParams variant either opens ImagePicActivity with a maxcount
 * extra, or requests camera and storage permissions and starts the camera with a timestamped
 * output file whose path it writes into picParams. Every intent is started on the passed activity,
 * which therefore receives every result.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropHelper;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.ui.photocropper.PicParams;
import com.quadevio.aijiaxiaomei.util.PictureUtil;
import com.quadevio.aijiaxiaomei.util.SnackBarUtil;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.picpick.ImagePicActivity;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.List;

public class DialogCrop extends Activity {
    private Activity cxt;
    private Dialog dialog;

    /**
     * Type 1 gets the cropping gallery intent with the crop gallery request code. Any other type
     * gets the non-crop intent with the plain gallery request code.
     */
    public DialogCrop(final Activity context, final CropParams mCropParams, final int type) {

        this.cxt = context;

        dialog = new Dialog(cxt, R.style.mask_dialog);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.dialog_photo, null);
        TextView left = (TextView) layout.findViewById(R.id.tv_left);
        TextView right = (TextView) layout.findViewById(R.id.tv_right);
        TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    context.startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams, true), CropHelper.getGalleryCode_Crop());
                } else {
                    context.startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams, false), CropHelper.getGalleryCode());
                }

                dialog.dismiss();

            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes its image to mCropParams.uri, so the caller must have set that
                // URI before this tap.
                Intent i = CropHelper.buildCaptureIntent(mCropParams.uri);//图片URI
                String localclassName = context.getLocalClassName();
                if (localclassName.contains(".")) {
                    // split takes a regex, so the dot is escaped. For example,
                    // "ui.user.ModifyInfoActivityNew" keeps only its last segment,
                    // "ModifyInfoActivityNew", for the comparison below.
                    String[] split = localclassName.split("\\.");
                    localclassName = split[split.length - 1];
                }
                // ModifyInfoActivityNew gets request code REQUEST_CAMERA_CROP and every other activity gets REQUEST_CAMERA.
                // The caller's onActivityResult must match the code it receives.
                if (localclassName.equals("ModifyInfoActivityNew")) {
                    context.startActivityForResult(i, CropHelper.REQUEST_CAMERA_CROP);
                } else {
                    context.startActivityForResult(i, CropHelper.REQUEST_CAMERA);
                }

                dialog.dismiss();
            }
        });
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setCanceledOnTouchOutside(true);
    }


    /**
     * Request code used by openCamera. The caller's onActivityResult must handle it and then read
     * picParams.path for the captured file.
     */
    public static final int TAKE_PICTURE = 1;
    public DialogCrop(final Activity context, final PicParams picParams, final int maxcount) {
        this.cxt = context;
        dialog = new Dialog(cxt, R.style.mask_dialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(cxt).inflate(R.layout.dialog_photo, null);
        TextView left = (TextView) layout.findViewById(R.id.tv_left);
        TextView right = (TextView) layout.findViewById(R.id.tv_right);
        TextView cancel = (TextView) layout.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImagePicActivity.class);
                // The caller's class is stored in the static ImagePicActivity.from before launch.
                // Because the launch uses plain startActivity, no result returns through
                // onActivityResult.
                ImagePicActivity.from = context.getClass();
                intent.putExtra("maxcount", maxcount);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed right after the permission request is issued, whatever
                // its outcome.
                openCamera(picParams);
                dialog.dismiss();
            }
        });

        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        dialog.setCanceledOnTouchOutside(true);
    }

    private void openCamera(final PicParams picParams) {
        // The explanation is shown before the permission request and dismissed in both the granted
        // and the denied callback.
        SnackBarUtil.show(cxt,cxt.getWindow().getDecorView(),"相机和读写文件权限说明：","使用场景：用于发布-表扬、投诉、报修、报事、出闲置、话家常、帮帮忙、赞好事、爆黑料等");
        Acp.getInstance(cxt).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        SnackBarUtil.dismiss();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        //create file in system camera storage
                        File file = PictureUtil.getCameraDir();
                        // Creates the camera directory on first use, so the output file below has
                        // a parent.
                        if (!file.exists()) {
                            file.mkdirs();// 创建文件夹
                        }
                        // The millisecond timestamp gives each capture a new file name in the
                        // camera directory.
                        File fileName = new File(file, System.currentTimeMillis() + ".jpg");
                        // The path is stored before the camera starts, so it is already set when
                        // the TAKE_PICTURE result arrives.
                        picParams.path = fileName.getPath();
                        Uri uri = null;
                        //7.0以上
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(cxt.getApplicationContext(),
                                    "com.quadevio.aijiaxiaomei.fileprovider",
                                    fileName);
                        } else {
                            uri = Uri.fromFile(fileName);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // The result is delivered to cxt's onActivityResult, not to this dialog
                        // object.
                        cxt.startActivityForResult(intent, TAKE_PICTURE);
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                        // On denial the explanation is dismissed and no camera intent is started.
                        SnackBarUtil.dismiss();
                        T.showShort("权限被拒绝,请去\"设置\"里开启权限");
                    }
                });
    }

    public void show() {
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // With bottom gravity, y lifts the window 20 above the bottom edge. The width is the
        // AppConfig width minus 40; for example, 1080 becomes 1040.
        lp.y = 20;
        lp.width = AppConfig.getInstance().getAndroid_Width() - 40;
        dialog.getWindow().setAttributes(lp);
    }

    public void hide() {
        dialog.dismiss();
    }

}
