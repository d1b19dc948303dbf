/*
 * Lists the device's albums in a grid and opens the image grid for the tapped album, or straight
 * away for the album name saved as last opened. It owns the static state the image grid shares:
 * map of this session's picks, imageList of the shown album, from, unbutton and instance. The grid
 * uses instance to write an edited list back through setDataList. This screen's finish button
 * copies map into BimHelper and closes it.
 */
package com.quadevio.aijiaxiaomei.widget.picpick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表界面
 */
public class ImagePicActivity extends Activity {
    private TextView bt;
    public List<ImageBucket> dataList;
    private Context cxt;
    private AlbumHelper helper;
    public static Class from;
    /**
     * Replaced with a new empty list in each onCreate and set to null once it has been copied into
     * BimHelper.
     */
    public static List<String> map;//本次选中的图片路径
    public static List<ImageItem> imageList;//这个就是传递进来的imageList
    /**
     * Set in onCreate and cleared in onDestroy, so the grid's null checks see whether this screen
     * is still alive.
     */
    public static ImagePicActivity instance = null;  //用于做本人的回调使用的。
    /**
     * Reset to true in each onCreate; the grid clears it on the first tap.
     */
    public static boolean unbutton;
    private boolean jumpToGrid = true;
    int counts = 0;

    public static Bitmap bimap ;
    private int maxcount =5;//最多可选图片张数


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        cxt = this;
        instance = this;
        TextView textView = (TextView) findViewById(R.id.header_title);
        textView.setText("相册");
        // Defaults to 5 when the extra is missing; jumpToGrid forwards it to the grid as count.
        maxcount =  getIntent().getIntExtra("maxcount",5);
        bt = (TextView)findViewById(R.id.bt);
        map = new ArrayList<>();
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        findViewById(R.id.header_left).setOnClickListener(ondismiss -> finish());
        unbutton = true;
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // map is null when the grid's finish button has already copied it.
                if (map != null) {
                    for (String path : map) {
                        BimHelper.getInstance().add_drr(path);
                    }
                    map = null;
                }
                finish();
            }
        });
        initData();//初始化数据
        initView();//初始化视图
    }

    private void initData() {
        dataList = helper.getImagesBucketList(false);//获取手机中所有的相册
        String str = AppConfig.getInstance().getPicDir();//上次打开的相册
        // When a last-opened album name is saved, each bucket with that name starts a grid right
        // away, which opens over this list.
        if(!StringUtils.isEmpty(str) && jumpToGrid) {
            for(int i = 0; i < dataList.size(); i++) {
                ImageBucket b = dataList.get(i);
                if (b.getBucketName().equals(str)) {
                    jumpToGrid(i, b);//直接跳到上次打开的相册
                }
            }
        }
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
    }

    /**
     * Called by the grid's header back button. It refreshes the finish button and puts the list
     * back into bucket i. With 2 paths in map and 3 in BimHelper the button reads 完成(5); with an
     * empty map it is hidden whatever BimHelper holds.
     */
    public void setDataList(int i, List<ImageItem> l ){//更新指定相册的图片列表
        if(l != null && dataList != null){
            if(ImagePicActivity.map.size() > 0){
                setBt(ImagePicActivity.map.size() + BimHelper.getInstance().getSize());
            }else{
                setBt(ImagePicActivity.map.size());
            }
            // Removing and re-inserting at i keeps the bucket in the same position.
            ImageBucket bc = dataList.get(i);//这里是获取指定位置并且从新放入进去，
            bc.imageList = l;
            dataList.remove(i);
            dataList.add(i, bc);
        }
    }

    /**
     * A count of 0 hides the button, and any other count shows it with that count.
     */
    private void setBt(int count){
        if(count == 0){
            bt.setVisibility(View.GONE);
        }else{
            bt.setVisibility(View.VISIBLE);
            bt.setText("完成("+(count)+")");
            bt.setBackgroundResource(R.drawable.click_style_blue);
        }
    }

    private void initView() {
        try{
        GridView gridView;
        gridView = (GridView) findViewById(R.id.gridview);
        // A null or empty album list hides the grid and shows the no-pictures view instead.
        if(dataList == null || dataList.size() < 1){
            gridView.setVisibility(View.GONE);
            findViewById(R.id.tv_nopic).setVisibility(View.VISIBLE);
            return;
        }
        ImageBucketAdapter adapter = new ImageBucketAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ImageBucket b = dataList.get(position);
                // Saves the name so that the next opening of this screen jumps straight into this
                // album.
                AppConfig.getInstance().setPicDir(b.getBucketName());
                jumpToGrid = true ;
                jumpToGrid(position , b);//指定点击跳转到的地方，
            }
        });
    }catch (Exception e){
        e.printStackTrace();
    }
    }
    //跳转到相册的图片列表界面
    private void jumpToGrid(int position,ImageBucket b){
        Intent intent = new Intent(cxt, ImageGridActivity.class);
        intent.putExtra("title", b.getBucketName());
        intent.putExtra("count",maxcount);
        intent.putExtra("counts",counts);
        intent.putExtra("index",position);
        // The grid reads the images from this static field, not from the intent.
        ImagePicActivity.imageList = b.imageList;
        startActivity(intent);
    }

    protected void onDestroy() {
        // Clearing instance stops the grid from calling back into a destroyed screen.
        instance = null;
        super.onDestroy();
    }
}
