/*
 * Scans QR codes from the camera preview or from a picked image, and finishes with the first text
 * found. The camera opens only when the surface exists and permission is granted, and it closes in
 * onPause. Frames are taken one at a time and decoded on the qr_decode HandlerThread. Each outcome
 * is posted back to the main thread, which either returns the result or asks for the next frame.
 * isFinished stops further frames and second results once a text has been returned.
 */
package com.quadevio.aijiaxiaomei.ui.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫: 相机预览逐帧识别二维码, 也可从相册选一张图识别.
 * 识别到后以 RESULT_OK 返回, 内容放在 extra "result" 里 (由调用页处理).
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    /**
     * 相册图片解码时边长不超过这个像素数
     */
    private static final int MAX_ALBUM_SIZE = 1024;

    private SurfaceView mSurfaceView;
    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; onResume opens the camera directly
     * only when it is true.
     */
    private boolean hasSurface = false;
    private Camera mCamera;
    private Camera.Size mPreviewSize;

    /**
     * All decoding runs on this thread through mDecodeHandler, so ZXing work never blocks the main
     * thread.
     */
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once by returnResult; after that, openCamera and requestFrame do nothing and later
     * results are dropped.
     */
    private boolean isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        setLeftBack();
        setTitle("扫一扫");
        // The picked image comes back in onActivityResult under REQUEST_ALBUM.
        setRight("相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);

        // The thread is started before any frame or album result can post to it, and it is quit in
        // onDestroy.
        mDecodeThread = new HandlerThread("qr_decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());

        // This only requests permission; the camera opens from onRequestPermissionsResult if the
        // surface is ready, or later from surfaceCreated.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A surface that survived a pause is reused at once; otherwise this registers for
        // surfaceCreated, which opens the camera.
        SurfaceHolder holder = mSurfaceView.getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Keeps a single registration: when no surface exists, the callback added in onResume is
        // removed, since the next onResume adds it again.
        closeCamera();
        if (!hasSurface) {
            mSurfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the decode thread, and any work still queued there is dropped.
        mDecodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (hasSurface) {
                    openCamera(mSurfaceView.getHolder());
                }
            } else {
                T.showShort("没有相机权限, 可从相册选择二维码图片");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is closed in onPause.
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        // Returns early when a camera is already open, a result was returned, or permission is
        // missing, so the several callers need no checks of their own.
        if (mCamera != null || isFinished) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            mCamera = Camera.open();
            if (mCamera == null) {
                T.showShort("没有可用的相机");
                return;
            }
            mCamera.setPreviewDisplay(holder);
            // 竖屏显示
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the default focus
            // mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // The size is read after the parameters are applied, so it matches the layout of the
            // frames passed to onPreviewFrame.
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.startPreview();
            requestFrame();
        } catch (Exception e) {
            closeCamera();
            T.showShort("无法打开相机");
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            // Callbacks are cleared before release, so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 要下一帧预览来识别 (一次一帧, 识别完再要)
     */
    private void requestFrame() {
        if (mCamera != null && !isFinished) {
            // One-shot delivery hands over exactly one frame, and the next request is made only
            // after that frame's decode finishes, so at most one decode is queued.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = mPreviewSize;
        // Without data or a size nothing can be decoded, so the loop just asks for another frame.
        if (data == null || size == null) {
            requestFrame();
            return;
        }
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the luminance plane of the full frame is used, unrotated and without
                // cropping to a scan box.
                final String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                        0, 0, size.width, size.height, false));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A miss asks for the next frame and keeps the one-at-a-time loop going.
                        if (text != null) {
                            returnResult(text);
                        } else {
                            requestFrame();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album image is decoded on the same thread as preview frames, so both paths can
        // finish; returnResult keeps only the first text.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            mDecodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    final String text = decodeImage(uri);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (text != null) {
                                returnResult(text);
                            } else {
                                T.showShort("未发现二维码");
                            }
                        }
                    });
                }
            });
        }
    }

    private void returnResult(String text) {
        // This guard makes the result one-shot even if both an album decode and a preview decode
        // succeed.
        if (isFinished) {
            return;
        }
        isFinished = true;
        closeCamera();
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 识别一张相册图片, 没有二维码或读不出图时返回 null
     */
    private String decodeImage(Uri uri) {
        // Reads the stream twice: bounds first, then a decode at a power-of-two sample size. For
        // example, 4000 x 3000 steps through samples 1, 2 and 4, stopping at 4 because 1000 and
        // 750 are within 1024.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Unknown bounds (-1) leave the sample at 1, and the decode below then returns null.
            while (options.outWidth / sample > MAX_ALBUM_SIZE || options.outHeight / sample > MAX_ALBUM_SIZE) {
                sample *= 2;
            }
            // Fresh options and a reopened stream are needed, because the first pass consumed the
            // stream and set inJustDecodeBounds.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies the ARGB pixels for RGBLuminanceSource, then recycles the bitmap, since only the
        // array is used afterwards.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * 用 ZXing 识别二维码, 识别不出返回 null
     */
    static String decode(LuminanceSource source) {
        // Restricts ZXing to QR codes, reads the content as UTF-8, and trades speed for accuracy
        // with TRY_HARDER.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
