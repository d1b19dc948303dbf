/*
 * Base activity for screens where the user picks photos for one or more numbered image types, has
 * them compressed, and uploads them before a subclass submits its data. Selections live in urlMap
 * keyed by type, and bindTypeAdapter pairs each type with one PicImgAdapter. mImageType marks the
 * type that the next camera, album or preview result applies to. A pick goes through
 * checkPermissionPic, then the camera or album screen, then onActivityResult, which adds paths to
 * the current ImgPathVO and flags that type as not yet compressed until an RxBus density event
 * arrives. postImage2Server uploads each type's compressed files on a worker thread and passes
 * results through mHandler back to the main thread, where submitData2Server receives the server
 * list once per type.
 */
package com.quadevio.aijiaxiaomei.ui.base;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.entitys.image.ImgPathVO;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerImgVo;
import com.quadevio.aijiaxiaomei.data.http.ImgUploadUtil;
import com.quadevio.aijiaxiaomei.service.PicService;
import com.quadevio.aijiaxiaomei.ui.base.adapter.PicImgAdapter;
import com.quadevio.aijiaxiaomei.ui.base.mvp.ServerTimePresenter;
import com.quadevio.aijiaxiaomei.ui.base.mvp.ServerTimeView;
import com.quadevio.aijiaxiaomei.ui.photo.AlbumListActivity;
import com.quadevio.aijiaxiaomei.ui.photo.PhotoDelActivity;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.PictureUtil;
import com.quadevio.aijiaxiaomei.util.SnackBarUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import okhttp3.MediaType;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * @des 图片选择和上传
 */

public abstract class BasePicActivity2 extends SwipeBackActivity implements ServerTimeView {
    /** 允许选择图片最大数*/
    private int mMaxPicSize = 8;
    /** 拍照 */
    public static final int FROM_TAKE_PIC = 34952;
    /** 从相册选取 */
    public static final int FROM_ALBUM_PIC = 39321;

    /**
     * Adapter for image type 1; onCreate binds it and installs the subclass's click listener,
     * while other types bring their own adapters through initClickImgListener.
     */
    protected PicImgAdapter mImgAdapter;
    /** 拍照的URL */
    private String mTakePicPath;
    /**
     * One loading dialog, created lazily by showLoading and reused for every upload on this
     * screen.
     */
    protected ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can stop the same service that onCreate started.
     */
    protected Intent mPicServiceIntent;
    /** 服务器时间 */
    protected long mServerTime = 0;

    /**
     * Message codes that the upload callbacks in postImage send to mHandler; arg1 carries the
     * image type where one is needed.
     */
    private static final int HANDLER_MSG_SUCCESS = 1;
    private static final int HANDLER_MSG_FAILD = 2;
    /** 上传的文件不存在 */
    private static final int UPLOAD_IMAGE_NOT_EXITS = 3;
    protected long lastRefreshTime;
    /** 防双击 */
    private long lastClickTime = 0L;

    /** 保存当前成功上传到服务器的图片 */
    private Map<Integer, List<ServerImgVo>> uploadSuccessUrls = new HashMap<>();
    /**
     * <图片的类型type, 当前type下的imgpathvo></>
     * 保存选中的图片地址相关
     */
    protected HashMap<Integer, ImgPathVO> urlMap = new HashMap<>();
    /**
     * 当前类型的图片适配器
     */
    protected HashMap<Integer, PicImgAdapter> adapterMap = new HashMap<>();

    /**
     * 每种图片类型对应的压缩成功状态
     */
    private HashMap<Integer, Boolean> densitySuccessMap = new HashMap<>();

    /** 相机或相册选择图片 */
    private Dialog mPicChooseDialog;

    /**
     * Fetches server time on each onResume when online; its result arrives through getServerTime.
     */
    private ServerTimePresenter mPicPresenter;
    /** 图片上传 , 直接打开相机，不用提示选择 */
    protected boolean hasOnlyCamera = false;
    /* 是否给当前拍摄的照片添加水印 */
    protected boolean hasAddMark2Pic = false;
    /** 是否在选取图片前把之前添加的清空 */
    protected boolean hasAddPreClear = false;

    /** 设置图片类型 */
    protected int mImageType = 1;
    /** RxBus 订阅，销毁时取消 */
    private List<Subscription> mSubscriptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the selection state written by onSaveInstanceState, using the same keys; other
        // flags such as hasAddPreClear start again from their field defaults.
        if (savedInstanceState != null) {
            mMaxPicSize = savedInstanceState.getInt("max_pic_size", 8);
            urlMap = (HashMap<Integer, ImgPathVO>) savedInstanceState.getSerializable("url_map");
            hasOnlyCamera = savedInstanceState.getBoolean("has_only_camera");
            hasAddMark2Pic = savedInstanceState.getBoolean("has_add_mark_2_pic");
            // The camera writes to this path while the activity may be recreated, so the path must
            // survive for onActivityResult to find the photo.
            mTakePicPath = savedInstanceState.getString("take_pic_path");
        }
        mImgAdapter = new PicImgAdapter(this);
        mPicPresenter = new ServerTimePresenter(this, this);
        //启动Service
        mPicServiceIntent = new Intent(this, PicService.class);
        startService(mPicServiceIntent);
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        AppManager.getAppManager().addActivity(this);
        //绑定当前适配器
        bindTypeAdapter(1, mImgAdapter);
        mImgAdapter.setImgItemClickListener(getType1ItemClickListener());
        bindEvent();
    }

    /**
     * 非第一个类型图片的适配器的点击事件
     * @param position 地址的position
     * @param isAdd 是否是最后的添加按钮
     * @param v view
     */
    protected void initClickImgListener(int position, boolean isAdd, View v, int type, PicImgAdapter adapter) {
        //绑定当前类型适配器
        bindTypeAdapter(type, adapter);
        // Every click first rebinds the current type, so the result of the camera, album or
        // preview screen opened next is applied to this adapter's list.
        Utils.hideKeyBoard(BasePicActivity2.this, v);
        if (isAdd) {
            // The add button opens the picker only while fewer than mMaxPicSize images are
            // selected; with the default 8, a ninth add only shows the limit toast.
            if (getImgSize(mImageType) < mMaxPicSize) {
                checkPermissionPic();
            } else {
                T.showShort("最多只能选择" + mMaxPicSize + "张照片");
            }

        } else {
            /*跳转到查看图片界面*/
            Intent intent = new Intent(BasePicActivity2.this,
                    PhotoDelActivity.class);
            intent.putExtra("index", position);//进来是第几张照片
            // The preview screen receives the full original list and the tapped index; deletions
            // made there come back through the RxBus event in bindEvent.
            intent.putExtra("img_urls", getUrls(mImageType));
            startActivity(intent);
        }
    }

    /**
     * 绑定当前图片类型及其适配器
     * @param type 适配器的类型
     */
    protected void bindTypeAdapter(int type, PicImgAdapter adapter) {
        // Switches the current type, creates an empty ImgPathVO for a type seen for the first
        // time, and registers an adapter only if the type has none yet; calling it again with
        // another adapter for type 2 keeps the first one.
        this.mImageType = type;
        ImgPathVO imgPathVO = urlMap.get(mImageType);
        if (imgPathVO == null) {
            imgPathVO = new ImgPathVO();
            urlMap.put(mImageType, imgPathVO);
        }
        PicImgAdapter imgAdapter = adapterMap.get(mImageType);
        if (imgAdapter == null) {
            adapterMap.put(mImageType, adapter);
        }
    }

    private void bindEvent() {
        // Two event streams: preview deletions remove a path from the current type's list, and
        // compression-finished events mark a type as done and call picDensityFulfil. Both
        // subscriptions go into mSubscriptions so onDestroy can cancel them.
        Subscription subscription = RxBus.getDefault()
                .registOnUiThread("rx_bus_preview_pic_del_event")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object obj) {
                        // Only String payloads are treated as deleted paths; any other object sent
                        // on this channel is dropped before the cast.
                        return obj instanceof String;
                    }
                })
                .cast(String.class)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        T.showShort("删除图片失败");
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        //预览界面删除图片后更新列表
                        if (urlMap.get(mImageType) != null) {
                            // The deletion goes to mImageType, the type bound most recently, not
                            // to a type carried in the event.
                            urlMap.get(mImageType).removeUrlByName(path);
                        }
                    }
                });
        Subscription densitySubscription = RxBus.getDefault()
                .registOnUiThread("rx_bus_pic_density_fulfil_event")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return o instanceof Integer;
                    }
                })
                .cast(Integer.class)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable.toString());
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer type) {
                        //更新压缩列表
                        densitySuccessMap.put(type, true);
                        picDensityFulfil();
                    }
                });
        addRxBus(subscription);
        addRxBus(densitySubscription);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("max_pic_size", mMaxPicSize);
        outState.putSerializable("url_map", urlMap);
        outState.putBoolean("has_only_camera", hasOnlyCamera);
        outState.putBoolean("has_add_mark_2_pic", hasAddMark2Pic);
        outState.putString("take_pic_path", mTakePicPath);
        // image_type is read back in onRestoreInstanceState rather than onCreate, so it overrides
        // the type-1 binding that onCreate makes.
        outState.putInt("image_type", mImageType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageType = savedInstanceState.getInt("image_type", mImageType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 判断相机权限
     */
    protected void checkPermissionPic() {
        // Shows an explanation bar while the system permission prompt is up; both listener paths
        // dismiss it.
        SnackBarUtil.show(this, getWindow().getDecorView(), "相机和读写文件权限说明：", "使用场景：用于发布-表扬、投诉、报修、报事、出闲置、话家常、帮帮忙、赞好事、爆黑料等");
        Acp.getInstance(BasePicActivity2.this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        SnackBarUtil.dismiss();
                        // hasOnlyCamera skips the chooser dialog and goes straight to the camera.
                        if (hasOnlyCamera) {
                            openCameraObtainPic();
                        } else {
                            showChoosePicDialog();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        SnackBarUtil.dismiss();
                        T.showShort("权限被拒绝,请去\"设置\"里开启权限");
                    }
                });
    }

    /**
     * 弹出照相或图库选图片Dialog
     */
    private void showChoosePicDialog() {
        // The dialog and its listeners are built once and reused on later calls; each button
        // dismisses it after starting its action.
        if (mPicChooseDialog == null) {
            mPicChooseDialog = new Dialog(this, R.style.mask_dialog);
            View parent = LayoutInflater.from(this).inflate(R.layout.dialog_choose_pic_view, null);
            Button takePic = (Button) parent.findViewById(R.id.btn_take_pic);
            Button albumPic = (Button) parent.findViewById(R.id.btn_album_pic);
            Button cancelBtn = (Button) parent.findViewById(R.id.btn_cancel);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPicChooseDialog.dismiss();
                }
            });
            albumPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAlbumChoosePic();
                    mPicChooseDialog.dismiss();
                }
            });
            takePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCameraObtainPic();
                    mPicChooseDialog.dismiss();
                }
            });
            mPicChooseDialog.setContentView(parent);
            mPicChooseDialog.setCanceledOnTouchOutside(true);
            Window mWindow = mPicChooseDialog.getWindow();
            mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams params = mWindow.getAttributes();
            // Anchors the dialog 20 px above the bottom edge and makes it 40 px narrower than the
            // width reported by AppConfig.
            params.y = 20;
            params.width = AppConfig.getInstance().getAndroidWidth() - 40;
            mPicChooseDialog.getWindow().setAttributes(params);
        }
        mPicChooseDialog.show();
    }

    /**
     * 直接打开相机拍照图片
     */
    private void openCameraObtainPic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动相机的Intent
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        File fileDir = PictureUtil.getCameraDir();
        // The camera app needs an existing directory to write into, so it is created on demand.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        //获取文件File路径，图片存到拍照文件夹下的时间戳命名的图片。
        File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        mTakePicPath = file.getPath();
        Uri mUri = getUriForFile(this, file);
        // MediaStore.EXTRA_OUTPUT参数不设置时,系统会自动生成一个uri,但是只会返回一个缩小的Bitmap 所以我们这里给EXTRA_OUTPUT参数指定一个Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        startActivityForResult(intent, FROM_TAKE_PIC);
        // startAnim overrides the transition of the activity just launched, so it has to run right
        // after startActivityForResult.
        startAnim();
    }

    /**
     * 打开相册选择图片
     */
    private void openAlbumChoosePic() {
        Intent intent = new Intent(this, AlbumListActivity.class);
        intent.putExtra("max_pic_size", mMaxPicSize);
        intent.putExtra("has_add_pre_clear", hasAddPreClear);
        // Passes the limit, the clear-before-add flag and the current count, so the album screen
        // can judge how many more images may be picked.
        intent.putExtra("pic_size", getImgSize(mImageType));
        startActivityForResult(intent, FROM_ALBUM_PIC);
        startAnim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*获取选中的图片的列表*/
        PicImgAdapter imgAdapter = adapterMap.get(mImageType);
        switch (requestCode) {
            case FROM_TAKE_PIC:// 拍照返回的
                // With hasAddPreClear the current type's list is emptied first, before the size
                // and file checks below.
                if (hasAddPreClear) {
                    urlMap.get(mImageType).clear();
                }
                // The camera result code is not read; a photo counts only if the camera actually
                // wrote the file at mTakePicPath and the type is still under the limit.
                if (getImgSize(mImageType) < mMaxPicSize && new File(mTakePicPath).exists()) {
                    //拍照压缩更新成功状态
                    densitySuccessMap.put(mImageType, false);
                    ImgPathVO pathVO = urlMap.get(mImageType);
                    // Server time and the watermark flag are handed to ImgPathVO together with the
                    // path; mServerTime is the fetched server time when online, otherwise the
                    // local clock from onResume.
                    pathVO.addUrl(this, mImageType, mTakePicPath, mServerTime, hasAddMark2Pic);
                    if (imgAdapter != null) {
                        imgAdapter.setImgUrls(getUrls(mImageType));
                    }
                }
                break;
            case FROM_ALBUM_PIC:
                // Album results need RESULT_OK and a data intent; a cancelled album screen leaves
                // the selection untouched.
                if (RESULT_OK == resultCode) {
                    if (data != null) {
                        if (hasAddPreClear) {
                            urlMap.get(mImageType).clear();
                        }
                        ArrayList<String> imgUrls = data.getStringArrayListExtra("add_img_urls");
                        // The size check runs once for the whole list, so the number actually
                        // added relies on the album screen, which was given pic_size and
                        // max_pic_size, keeping within the limit.
                        if (data != null && imgUrls != null && getImgSize(mImageType) < mMaxPicSize) {
                            //压缩状态更新数据
                            densitySuccessMap.put(mImageType, false);
                            ImgPathVO pathVO = urlMap.get(mImageType);
                            pathVO.addUrls(this, mImageType, imgUrls, mServerTime, hasAddMark2Pic);
                            if (imgAdapter != null) {
                                imgAdapter.setImgUrls(getUrls(mImageType));
                            }
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 统计所有类型下压缩图片的数量
      * @return 压缩图片的总数
     */
    protected int getLocalDensityImgSize() {
        int length = 0;
        // Sums compressed paths across all types; for example, types 1 and 2 holding 3 and 2
        // compressed paths give 5.
        for (Map.Entry<Integer, ImgPathVO> entry : urlMap.entrySet()) {
            ImgPathVO pathVO = entry.getValue();
            if (pathVO != null) {
                length += pathVO.getDensityUrls().size();
            }
        }
        return length;
    }

    /**
     * 防双击
     * @return
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Taps within 300 ms of the last accepted tap count as double clicks; lastClickTime moves
        // only on an accepted tap, so downs at 0, 200 and 400 ms are accepted, swallowed and
        // accepted.
        if ( time - lastClickTime <= 300) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming an ACTION_DOWN here withholds the whole gesture from every view in the
        // activity, not just from buttons.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if(isFastDoubleClick()){
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // =============设置标题、左侧返回按钮、右侧图片按钮、右侧文字按钮===========
    protected void setMaxPicSize(int size) {
        this.mMaxPicSize = size;
        // Only the adapter of the current type learns the new limit; adapters of other types keep
        // theirs.
        PicImgAdapter imgAdapter = adapterMap.get(mImageType);
        if (imgAdapter != null) {
            imgAdapter.setMaxPicSize(size);
        }
    }

    protected void setTitle(String title) {
        // The header helpers look up fixed view IDs and do nothing when the current layout lacks
        // them.
        TextView headerTitleTV = (TextView) findViewById(R.id.header_title);
        if (headerTitleTV != null) {
            headerTitleTV.setText(title);
        }
    }

    protected void setRight(String name, View.OnClickListener listener) {
        TextView righttv = (TextView) findViewById(R.id.header_right);
        if (righttv != null) {
            righttv.setVisibility(View.VISIBLE);
            righttv.setText(name);
            righttv.setOnClickListener(listener);
        }
    }

    protected void setRightImg(int resId, View.OnClickListener listener) {
        ImageView rightIV = (ImageView) findViewById(R.id.header_right_img);
        if (rightIV != null) {
            rightIV.setVisibility(View.VISIBLE);
            rightIV.setImageResource(resId);
            rightIV.setOnClickListener(listener);
        }
    }

    protected void setLeftBack() {
        View leftBack = findViewById(R.id.header_left);
        if (leftBack != null) {
            leftBack.setVisibility(View.VISIBLE);
            leftBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving through the back button clears all selections only when the network
                    // is connected; offline, they are left in urlMap.
                    finishAnim(AppController.getInstance().isNetworkConnected());
                }
            });
        }
    }
    // =========================  处理图片  ==============================
    /**
     * 断网的时候提交数据(需要继承，子类实现)
     */
    protected abstract void postImgNoNetWork();

    /**
     * 网络请求上传后获得所有的服务器URL进行提交数据
     */
    protected abstract void submitData2Server(int type, List<ServerImgVo> serverImgVo);

    /**
     * 上传的图片不存在<br>
     * 只开放给特殊的逻辑处理
     */
    protected void submitDataFileNotExist(int type){};

    /**
     * 提交到服务器 (所有压缩图上传)
     */
    protected void  postImage2Server() {
        // Offline, nothing is uploaded and the subclass handles submission through
        // postImgNoNetWork.
        if (AppController.getInstance().isNetworkConnected()) {
            showLoading();
            String url = StringUtils.getUploadImgURL();
            for (Map.Entry<Integer, ImgPathVO> entry : urlMap.entrySet()) {
                int type = entry.getKey();
                ImgPathVO pathVO = entry.getValue();
                // A type with compressed files uploads them, carrying its earlier server URLs
                // along to be merged; a type without them submits its existing http URLs at once,
                // so submitData2Server runs once per entry in urlMap.
                if (pathVO != null && pathVO.getDensityUrls().size() > 0) {
                    List<String> urls = pathVO.getDensityUrls();
                    postImage(url, urls, type, getHttpUrls(pathVO.getUrls()));
                } else {
                    List<String> urls = pathVO.getUrls();
                    submitData2Server(type, getHttpUrls(urls));
                }
            }
        } else {
            T.showShort("请检查网络");
            /**
             * 断网的时候提交数据(需要继承，子类实现)
             */
            postImgNoNetWork();
        }
    }

    /**
     * 根据type获取当前已选图片数量
     * @param type
     * @return
     */
    protected int getImgSize(int type) {
        // A type that was never bound counts as having 0 images.
        ImgPathVO pathVO = urlMap.get(type);
        if (pathVO == null) {
            return 0;
        }
        return pathVO.getImgSize();
    }

    /**
     * 图片压缩完成后，重写该方法进行图片提交操作
     */
    protected void picDensityFulfil() {};

    /**
     * 在后台线程通过ImgUploadUtil上传图片，结果通过mHandler回传
     * @param url 服务器地址，不含任何参数的地址
     * @param filesPath 上传的文件地址列表
     * @param type 图片类型
     * @param httpUrlList 之前已在服务器上的图片
     */
    protected void postImage(final String url, final List<String> filesPath,
                             final int type, final List<ServerImgVo> httpUrlList) {
        // An empty file list skips the thread and the request and reports success with only the
        // earlier server images.
        if (filesPath.size() > 0) {
            // The upload runs off the main thread; every outcome is posted to mHandler, so
            // subclass callbacks run on the main thread.
            ThreadUtil.executeMore(new Runnable() {
                @Override
                public void run() {
                    ImgUploadUtil.postImage(url, "img", filesPath, MediaType.parse("image/*"), type, new ImgUploadUtil.ResponseCallback() {
                        @Override
                        public void response(Integer type, Result<List<ServerImgVo>> result) {
                            if (StringUtils.isResponseOK(result.code)) {
                                List<ServerImgVo> urls = result.data;
                                if (httpUrlList != null && httpUrlList.size() > 0) {
                                    // Earlier server images are inserted at index 0, so the final
                                    // order is old ones first, then the new uploads; 2 old plus 3
                                    // new give 5 with the old pair at the front.
                                    urls.addAll(0, httpUrlList);
                                }
                                Message message = mHandler.obtainMessage();
                                message.what = HANDLER_MSG_SUCCESS;
                                message.arg1 = type;
                                message.obj = urls;
                                mHandler.sendMessage(message);
                            } else {
                                Message message = mHandler.obtainMessage();
                                // A file-not-found error code is routed separately so the subclass
                                // can react in submitDataFileNotExist; any other failure carries
                                // the server message to showError.
                                if (MyError.FILE_NOT_EXIST.code.equals(result.code)) {
                                    message.what = UPLOAD_IMAGE_NOT_EXITS;
                                    message.arg1 = type;
                                    mHandler.sendMessage(message);
                                } else {
                                    message.what = HANDLER_MSG_FAILD;
                                    message.obj = result.msg;
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            Message message = mHandler.obtainMessage();
            message.what = HANDLER_MSG_SUCCESS;
            message.arg1 = type;
            message.obj = httpUrlList;
            mHandler.sendMessage(message);
        }
    }

    protected List<ServerImgVo> getHttpUrls(List<String> urls) {
        // Only http entries are kept, each trimmed by subHttpImgUrl and wrapped; local paths are
        // dropped, so a list of 2 local and 1 http URL gives 1 item.
        List<ServerImgVo> httpList = new ArrayList<>(urls.size());
        for (String str: urls) {
            if (StringUtils.isHttp(str)) {
                String cacheUrl = StringUtils.subHttpImgUrl(str);
                httpList.add(new ServerImgVo(cacheUrl));
            }
        }
        return httpList;
    }

    /**
     * 把新上传到服务器的图片和之前是服务器的集合合并
     * @param imgVoList1 之前的服务器集合
     * @param imgVoList2 新上传到服务器的集合
     * @return 合并完成的集合
     */
    protected List<ServerImgVo> mergeImageList(List<ServerImgVo> imgVoList1, List<ServerImgVo> imgVoList2) {
        // A null list counts as empty; the result holds list1 then list2 in order, for example 2
        // and 3 items give a new list of 5.
        int length1 = 0, length2 = 0;
        if (imgVoList1 != null) {
            length1 = imgVoList1.size();
        }
        if (imgVoList2 != null) {
            length2 = imgVoList2.size();
        }
        List<ServerImgVo> imgVoList = new ArrayList<>(length1 + length2);
        if (imgVoList1 != null) {
            imgVoList.addAll(imgVoList1);
        }
        if (imgVoList2 != null) {
            imgVoList.addAll(imgVoList2);
        }
        return imgVoList;
    }

    /**
     * 获取原图列表
     * @return 原图列表
     */
    protected ArrayList<String> getUrls(int type) {
        // The type must already have an ImgPathVO from bindTypeAdapter or restored state, because
        // the entry is used without a null check.
        return urlMap.get(type).getUrls();
    }

    /**
     * 获取压缩图列表
     * @return
     */
    protected ArrayList<String> getDensityUrls(int type) {
        return urlMap.get(type).getDensityUrls();
    }

    /**
     * 获取index位置的URL地址
     */
    protected String getUrl(int type, int position) {
        // Returns an empty string when the list is empty or position is at or past its end; with 3
        // URLs, position 3 gives "".
        List<String> urls = getUrls(type);
        if (urls != null && urls.size() > 0) {
            int size = urls.size();
            if (size > 0 && position < size) {
                return urls.get(position);
            }
        }
        return "";
    }

    /**
     * 获取index位置的压缩图片的地址
     */
    protected String getDensityUrl(int type, int position) {
        List<String> urls = getDensityUrls(type);
        if (urls != null && urls.size() > 0) {
            int size = urls.size();
            if (size > 0 && position < size) {
                return urls.get(position);
            }
        }
        return "";
    }

    /**
     * 根据系统版本获取文件的uri
     * Android 7.0以上通过FileProvider获取uri
     */
    private static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        // Null arguments fail fast, whatever the annotations say.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.quadevio.aijiaxiaomei.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 获取服务器json地址，用户特殊情况需要传递JSON字符串时用
     * @return
     */
    protected String getServerPathJson(int type) {
        // Holds data only after mHandler has stored a successful upload for this type; until then
        // the result is an empty string.
        if (uploadSuccessUrls.get(type) != null) {
            return GsonUtils.toJson(uploadSuccessUrls.get(type));
        }
        return "";
    }

    /**
     * 获取服务器图片信息
     * @return
     */
    protected List<ServerImgVo> getServerImgList(int type) {
        // Returns null for a type with no successful upload yet.
        return uploadSuccessUrls.get(type);
    }

    /**
     * 返回当前类型下的图片是否压缩完成
     * @param type
     * @return
     */
    protected boolean getDensitySuccess(int type) {
        // A type with no entry has never had images added, so it counts as finished; false appears
        // only between an add and the matching density event.
        if (densitySuccessMap.get(type) == null) {
            return true;
        }
        return densitySuccessMap.get(type);
    }

    /**
     * 获取已上传成功的图片类型数量
     * @return 已上传成功的图片类型数量
     */
    protected int getServerImgSize() {
        // Counts image types with a stored upload result, not images; two types with 4 images each
        // give 2.
        return uploadSuccessUrls.size();
    }


    /**
     * 清空所有类型的已选图片
     */
    public void clearImages() {
        // Empties each type's selection but keeps the ImgPathVO entries, so later calls that read
        // urlMap.get(type) directly still find an object.
        for (Map.Entry<Integer, ImgPathVO> entry : urlMap.entrySet()) {
            entry.getValue().clear();
        }
    }

    /**
     * 删除上传文件
     */
    protected void delUploadFile() {
        // Asks each type's ImgPathVO to delete its compressed files; the original photos are not
        // touched here.
        for (Map.Entry<Integer, ImgPathVO> entry : urlMap.entrySet()) {
            ImgPathVO imgPathVO = entry.getValue();
            imgPathVO.delAllDensityFile();
        }
    }

    public void finishAnim(boolean isClear) {
        if (isClear) {
            clearImages();
        }
        finish();
        // The exit transition is set right after finish so it applies to this activity closing.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public void startAnim() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // ==============================生命周期======================================
    @Override
    protected void onResume() {
        // Refreshes the time base used for new photos; offline, the device clock stands in until
        // the presenter reports a server time.
        if (AppController.getInstance().isNetworkConnected()) {
            mPicPresenter.getServerTime();
        } else {
            mServerTime = System.currentTimeMillis();
        }
        // 重新赋值
        PicImgAdapter imgAdapter = adapterMap.get(mImageType);
        ImgPathVO imgPathVO = urlMap.get(mImageType);
        if (imgAdapter != null && imgPathVO != null) {
            // Reloads the current type's list into its adapter on every resume, which makes
            // deletions done in the preview screen visible.
            imgAdapter.setImgUrls(imgPathVO.getUrls());
        }
        super.onResume();
    }

    // ============================ 获取服务器时间 =============================
    @Override
    public void getServerTime(long serverTime) {
        // Callback from ServerTimePresenter; later photo adds pass this value to ImgPathVO.
        mServerTime = serverTime;
    }


    // ========================== 菊花状态提示，显示错误 =========================
    public void setFailed(String msg) {
        // Keeps the dialog on screen with the error text and lets the user dismiss it by tapping
        // outside.
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    protected void setFailed() {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.progress_fail));
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Back may cancel the dialog but an outside tap may not, which resets what setFailed
        // allowed on a reused dialog.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("请稍后");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String errorMsg) {
        // Hides the dialog before the toast so the message is not hidden behind it.
        hideLoading();
        T.showShort(errorMsg);
    }

    @Override
    protected void onPause() {
        // Dismisses the dialog when leaving the foreground, so an upload still running finishes
        // without a visible loading state.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onPause();
    }
    // =========================== 销毁 ================================
    /**
     * 增加并管理rxBus事件
     * @param subscription
     */
    protected void addRxBus(Subscription subscription) {
        // Subscriptions added here are cancelled in onDestroy; subclasses can register their own
        // RxBus streams the same way.
        mSubscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        // 停止服务
        if (mPicServiceIntent != null) {
            stopService(mPicServiceIntent);
        }
        if (mPicPresenter != null) {
            mPicPresenter.onDestroy();
        }
        uploadSuccessUrls.clear();
        ThreadUtil.close();
        L.e("test", "onDestroy");
        AppManager.getAppManager().removeActivity(this);
        // Only subscriptions still active are cancelled.
        for (int i = 0; i < mSubscriptions.size(); i++) {
            Subscription temp = mSubscriptions.get(i);
            if (!temp.isUnsubscribed()) {
                temp.unsubscribe();
            }
        }
        super.onDestroy();
    }

    /** =============================Handler================================ */
    protected Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_SUCCESS://success
                    int type = msg.arg1;
                    List<ServerImgVo> serverImgVoList = (List<ServerImgVo>) msg.obj;
                    // The list is stored before the subclass callback, so getServerImgList and
                    // getServerPathJson already see it inside submitData2Server.
                    uploadSuccessUrls.put(type, serverImgVoList);
                    //上传列表提交服务器
                    submitData2Server(type, serverImgVoList);
                    break;
                case HANDLER_MSG_FAILD:// fail
                    // Failure keeps uploadSuccessUrls unchanged, so types that succeeded earlier
                    // keep their results.
                    String msg1 = (String) msg.obj;
                    showError(msg1);
                    hideLoading();
                    break;
                case UPLOAD_IMAGE_NOT_EXITS:
                    // 上传的图片不存在
                    showError("上传的图片不存在");
                    // The subclass hook receives the affected type from arg1.
                    submitDataFileNotExist(msg.arg1);
                    hideLoading();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * 重写这个方法返回第一个类型图片适配器PicImgAdapter的点击回调
     *
     * @return 点击回调
     */
    protected abstract PicImgAdapter.OnImgItemClickListener getType1ItemClickListener();
}
