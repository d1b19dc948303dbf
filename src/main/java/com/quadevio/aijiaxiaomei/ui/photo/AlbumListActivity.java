/*
 * Shows photos from albums loaded by PhotoStoreLoader in a three-column grid where the user can
 * select them, up to a limit. onCreate sets up the header labels and the SelectorPhotoAdapter,
 * then loads the albums on a background thread and shows the first album on the UI thread. Picking
 * in the album pop-up sends another album's paths to the same adapter. The adapter reports the
 * selected count through onSizeChanged, which updates the done and preview labels. Done returns
 * the selected paths under ADD_IMG_URLS, preview opens PhotoDelActivity with them, and done or
 * cancel close the screen with a slide animation.
 */
package com.quadevio.aijiaxiaomei.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.entitys.image.AlbumVO;
import com.quadevio.aijiaxiaomei.ui.photo.adapter.SelectorPhotoAdapter;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.ArrayList;
import java.util.List;

public class AlbumListActivity extends FragmentActivity {

    @BindView(R.id.header_right)
    TextView mHeadRight;
    @BindView(R.id.photo_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_preview)
    TextView mPreview;
    @BindView(R.id.header_title)
    TextView mTitle;
    @BindView(R.id.tv_album_select)
    TextView mAlbumSelect;

    private PhotoStoreLoader mPhotoStoreLoader;
    private SelectorPhotoAdapter mPhotoAdapter;
    /**
     * Set on the loader thread and read on the UI thread; it stays null until the background load
     * assigns it.
     */
    private List<AlbumVO> mAlbumList;
    private List<String> mShowImgPaths = new ArrayList<>();
    /**
     * How many more photos can be selected: the caller's limit minus the photos it already has,
     * unless the caller asked for a cleared start.
     */
    private int mMaxPicSize;

    /** 相册选择框 */
    private AlbumSelectorPopupWindow mAlbumPopupWindow;

    public static final String ADD_IMG_URLS = "add_img_urls";
    /**
     * The album now shown; it goes to the pop-up so the pop-up can mark the current choice.
     */
    private int lastAlbumIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        ButterKnife.bind(this);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (mPhotoAdapter != null) {
            mPhotoAdapter.onDestory();
        }
        super.onDestroy();
    }

    /** 初始化View */
    private void initViews() {
        mTitle.setText("所有照片");
        mHeadRight.setVisibility(View.VISIBLE);

        Intent intent = this.getIntent();
        // With max_pic_size 8, pic_size 3 and no has_add_pre_clear flag the limit is 5; with the
        // flag set it stays 8. The defaults are 8 and 0.
        boolean hasAddPreClear = intent.getBooleanExtra("has_add_pre_clear", false);
        if (hasAddPreClear) {
            mMaxPicSize = intent.getIntExtra("max_pic_size", 8);
        } else {
            int maxPicSize = intent.getIntExtra("max_pic_size", 8);
            int assistSize = intent.getIntExtra("pic_size", 0);
            mMaxPicSize = maxPicSize - assistSize;
        }

        mHeadRight.setText("完成(0/"+ mMaxPicSize +")");
        mPreview.setText("预览(0)");

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // mShowImgPaths is still empty here. Paths arrive later through setDataList in
        // showOneAlbum, once the albums have loaded off the UI thread.
        mPhotoAdapter = new SelectorPhotoAdapter(this, mShowImgPaths, new SelectorPhotoAdapter.PhotoSelectListener() {
            @Override
            public void onSizeChanged(int size) {
                // Keeps both labels equal to the adapter's selected count, for example "完成(2/5)"
                // and "预览(2)".
                mHeadRight.setText("完成(" + size + "/" + mMaxPicSize + ")");
                mPreview.setText("预览(" + size + ")");
            }
        }, mMaxPicSize);
        mRecyclerView.setAdapter(mPhotoAdapter);
    }

    /** 初始化数据 */
    private void initData() {
        mPhotoStoreLoader = new PhotoStoreLoader();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loading runs off the UI thread. showOneAlbum touches views, so it is sent back
                // through runOnUiThread.
                mPhotoStoreLoader.loadAllAlbums(AlbumListActivity.this);
                mAlbumList = mPhotoStoreLoader.getAlbumList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Always starts on album 0, so the loaded list needs at least one album.
                        showOneAlbum(0);
                    }
                });
            }
        }).start();
    }

    /** 选择相册的pop */
    @OnClick(R.id.tv_album_select)
    public void clickAlbumSelect(View view) {
        // The pop-up is created on the first click and reused after that.
        if (mAlbumPopupWindow == null) {
            mAlbumPopupWindow = new AlbumSelectorPopupWindow(this, new AlbumSelectorPopupWindow.SelectorListener() {
                @Override
                public void onSelected(int pos) {
                    showOneAlbum(pos);
                }
            });
        }
        mAlbumPopupWindow.showAsDropDown(view, mAlbumList, lastAlbumIndex);
    }

    /** 根据相册pos显示该相册的图片 */
    private void showOneAlbum(int pos) {
        lastAlbumIndex = pos;
        // pos indexes mAlbumList; the album's name both sets the labels and selects its photos
        // from the loader.
        AlbumVO album = this.mAlbumList.get(pos);
        mAlbumSelect.setText(album.getAlbumName());
        mTitle.setText(album.getAlbumName());

        mShowImgPaths = mPhotoStoreLoader.getPhotoListByName(album.getAlbumName());
        // Replaces the list reference with the chosen album's paths and gives it to the adapter in
        // place of the previous album's.
        mPhotoAdapter.setDataList(mShowImgPaths);
    }

    /** 点击完成按钮 */
    @OnClick(R.id.header_right)
    public void clickHeadRight(View view) {
        ArrayList<String> selectPhotoPathList = mPhotoAdapter.getSelectPhotoPathList();
        // With nothing selected the activity stays open and no result is set.
        if (selectPhotoPathList.size() > 0) {
            Intent data = new Intent();
            data.putExtra(ADD_IMG_URLS, selectPhotoPathList);
            setResult(RESULT_OK, data);
            finishAnim();
        } else {
            T.showShort("请先选择照片");
        }
    }

    /** 点击预览按钮 */
    @OnClick(R.id.tv_preview)
    public void clickPreview(View view) {
        ArrayList<String> selectPhotoPathList = mPhotoAdapter.getSelectPhotoPathList();
        if (selectPhotoPathList.size() > 0) {
            // Preview always starts at the first selected photo; PhotoDelActivity reads "index"
            // and "img_urls". Deletions there arrive as RxBus events, not as a result.
            Intent intent = new Intent(this, PhotoDelActivity.class);
            intent.putExtra("index", 0);
            intent.putExtra("img_urls", selectPhotoPathList);
            startActivity(intent);
        } else {
            T.showShort("请先选择照片");
        }
    }

    /** 点击左上角 取消按钮 */
    @OnClick(R.id.header_left)
    public void clickTopLeftCancel(View view) {
        finishAnim();
    }

    public void finishAnim(){
        this.finish();
        // Called right after finish so this exit uses the slide animation instead of the default
        // one.
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
