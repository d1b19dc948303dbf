/*
 * Shows the images of one album in a grid and lets the user toggle selections up to the limit
 * passed in the intent extra count. The list comes from the static ImagePicActivity.imageList.
 * Each toggle adds or removes the path in the static ImagePicActivity.map, and the adapter's
 * running total updates the finish button through TextCallback. The finish button copies map into
 * BimHelper's drr list, finishes the album screen and starts the class held in
 * ImagePicActivity.from. The header back button instead hands the list back to the album screen by
 * index.
 */
package com.quadevio.aijiaxiaomei.widget.picpick;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.List;

/**
 * 这个是用于进行图片显示的界面
 */
public class ImageGridActivity extends Activity {

    private Activity cxt;
    /**
     * Shared params for the finish button: the width starts at 0 and setBt replaces it with 50 or
     * 70 dp; the height matches the parent, with 5 dp margins.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private TextView bt;
    List<ImageItem> dataList;
    GridView gridView;
    ImageGridAdapter adapter;// 自定义的适配器
    AlbumHelper helper;
    /**
     * Position of this album in the album screen's list, used when the header back button writes
     * the list back.
     */
    int index;
    /**
     * Selection limit taken from the intent extra count; it appears in the limit toast and is
     * passed to the adapter.
     */
    private int maxcount;
    private MyHandler handler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        cxt = this;
        // The adapter posts what 0 when an unselected image is tapped at the limit; it shows a
        // toast naming maxcount.
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==0){
                    T.showShort("最多选择"+maxcount+"张图片");
                }
            }
        });

        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        TextView header_title = (TextView) findViewById(R.id.header_title);
        Intent intent = getIntent();
        // This is the same list object the album screen stored just before starting this activity,
        // so isSelected changes made here stay on its ImageItem objects.
        dataList = ImagePicActivity.imageList;

        index = intent.getIntExtra("index",0);
        String thu = intent.getStringExtra("title");
        header_title.setText(thu);
        // Defaults to 8 if the extra is missing; the album screen passes its own maxcount here.
        maxcount = intent.getIntExtra("count",8);

        layoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        int  i  = ITianLuoUtil.dip2px(cxt,5);
        layoutParams.setMargins(0,i,i,i);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the album screen is already destroyed, instance is null and the list is not
                // handed back.
                if (ImagePicActivity.instance!=null){
                    ImagePicActivity.instance.setDataList(index,dataList);
                }
                finish();
            }
        });

        initView();

        bt = (TextView)findViewById(R.id.bt);
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copying the paths and then nulling map means that a later tap of either finish
                // button copies nothing again.
                if(ImagePicActivity.map != null){
                    for(String path:ImagePicActivity.map){
                        BimHelper.getInstance().add_drr(path);
                    }
                    ImagePicActivity.map = null;
                }
                // Starts whatever class is held in the static from field, after the album screen
                // has been finished.
                Intent intent = new Intent(cxt, ImagePicActivity.from);
                if(ImagePicActivity.instance!=null){
                    ImagePicActivity.instance.finish();
                }
                startActivity(intent);
                finish();
            }
        });

        // unbutton stays true until the first tap in any grid, so until then the button starts in
        // its zero state. After that it counts this session's picks plus the paths BimHelper
        // already holds.
        if(ImagePicActivity.unbutton){
            setBt(0);
        }else{
            setBt(ImagePicActivity.map.size() + BimHelper.getInstance().getSize());
        }
    }

    private void initView() {
        try {
            gridView = (GridView) findViewById(R.id.gridview);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // The adapter constructor also writes the list back into dataList and derives the
            // selection total.
            adapter = new ImageGridAdapter(cxt, dataList , handler, maxcount);
            gridView.setAdapter(adapter);
            // The adapter reports each new total here, and the total drives the finish button's
            // look.
            adapter.setTextCallback(new TextCallback() {
                public void onListen(int count) {
                    setBt(count);
                }
            });
            // Item clicks only refresh the grid; the actual toggling is done by each image's own
            // click listener.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in setup ends the activity instead of leaving a
            // broken grid.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Lets the adapter report its running selection total to the activity.
     */
    public interface TextCallback{
        public void onListen(int count);
    }

    private void setBt(int count){
        // A count equal to BimHelper's size means nothing was picked this session, so it is
        // treated as zero. For example, with 2 paths already held, a total of 2 gives a plain,
        // unclickable 50 dp 完成, while a total of 3 gives a clickable 70 dp 完成(3).
        if(count == BimHelper.getInstance().getSize()) count = 0;
        if(count==0) {
            bt.setText("完成");
            bt.setBackgroundResource(R.drawable.blue_bd2);
            layoutParams.width = ITianLuoUtil.dip2px(cxt,50);
            bt.setLayoutParams(layoutParams);
            bt.setClickable(false);
        }else{
            bt.setText("完成(" + count + ")");
            bt.setBackgroundResource(R.drawable.click_style_blue);
            layoutParams.width = ITianLuoUtil.dip2px(cxt,70);
            bt.setLayoutParams(layoutParams);
            bt.setClickable(true);
        }
    }

    /**
     * Unlike the header button, system back nulls imageList and reopens the from class. It neither
     * finishes the album screen nor copies map into BimHelper.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(cxt, ImagePicActivity.from);

        ImagePicActivity.imageList = null;
        startActivity(intent);
        finish();
    }

    /**
     * Binds each ImageItem to a grid cell and keeps selectTotal, which is checked against maxcount
     * on every tap.
     */
    public class ImageGridAdapter extends BaseAdapter {
        final String TAG = getClass().getSimpleName();

        private TextCallback textcallback = null;
        BitmapCache cache;
        private Handler mHandler;
        /**
         * Starts at BimHelper's size plus map's size, so earlier picks count toward the limit:
         * with a limit of 8, 3 held paths and 2 in map, 3 more picks are allowed.
         */
        private int selectTotal = 0;
        private int maxcount = 8;
        Activity act;

        public ImageGridAdapter(Activity ac,List<ImageItem> dataList, Handler mHandler,int maxcount){
            this.act = ac;
            // Writes into the enclosing activity's field, which getView reads items from.
            ImageGridActivity.this.dataList = dataList;
            cache = new BitmapCache();
            this.mHandler = mHandler;
            this.maxcount = maxcount;
            // The count is fixed here; a null list leaves it at 0, so the grid stays empty.
            if(ImageGridActivity.this.dataList != null) imgcount = ImageGridActivity.this.dataList.size();
            selectTotal = BimHelper.getInstance().getSize() + ImagePicActivity.map.size();
        }

        //set接口，获取选中的图片并显示
        public void setTextCallback(TextCallback listener) {
            textcallback = listener;
        }

        /**
         * Sets the bitmap only when the first extra param equals the view's tag, which getView
         * sets to the item's path; a recycled cell now bound to another item keeps its image.
         */
        BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
            public void imageLoad(ImageView imageView, Bitmap bitmap,
                                  Object... params) {
                if (imageView != null && bitmap != null) {
                    String url = (String) params[0];
                    if (url != null && url.equals((String) imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        L.e(TAG, "callback, bmp not match");
                    }
                } else {
                    L.e(TAG, "callback, bmp null");
                }
            }
        };

        private int imgcount = 0;
        @Override
        public int getCount() {
            return imgcount;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder;
            View v;
            // Inflates a cell only when there is nothing to recycle; recycled cells reuse the
            // Holder stored in their tag.
            if (convertView == null) {
                viewHolder = new Holder();
                v = View.inflate(act, R.layout.item_image_grid, null);
                viewHolder.iv = (ImageView) v.findViewById(R.id.image);
                viewHolder.selected = (ImageView) v.findViewById(R.id.isselected);
                viewHolder.text = (TextView) v.findViewById(R.id.item_image_grid_text);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (Holder) v.getTag();
            }

            final ImageItem item = dataList.get(position);
            // The tag records which path this cell currently shows, for the load callback's match
            // check.
            viewHolder.iv.setTag(item.imagePath);

            cache.displayBmp(viewHolder.iv, item.thumbnailPath, item.imagePath,
                    callback);

            // The selection look is reapplied on every bind, because recycled cells still carry
            // the previous item's state.
            if(item.isSelected){
                viewHolder.selected.setVisibility(View.VISIBLE);
                viewHolder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
            }else{
                viewHolder.selected.setVisibility(View.GONE);
                viewHolder.text.setBackgroundColor(0x00000000);
            }

            final Holder holder = viewHolder;
            viewHolder.iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        String path = item.imagePath;
                        // The first tap in any grid clears unbutton, so from then on finish
                        // buttons show real counts.
                        if(ImagePicActivity.unbutton) ImagePicActivity.unbutton = false;
                        // Below the limit a tap simply toggles the item and updates selectTotal,
                        // map and the button through the callback.
                        if(selectTotal < maxcount){
                            item.isSelected = !item.isSelected;
                            if(item.isSelected){
                                holder.selected.setVisibility(View.VISIBLE);
                                holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
                                selectTotal++;
                                if(textcallback !=null) textcallback.onListen(selectTotal);
                                // Adds the path each time the item becomes selected.
                                ImagePicActivity.map.add(path);
                            }else{
                                holder.selected.setVisibility(View.GONE);
                                holder.text.setBackgroundColor(0x00000000);
                                selectTotal--;
                                if(textcallback !=null) textcallback.onListen(selectTotal);
                                // remove(Object) drops the first path string that matches.
                                ImagePicActivity.map.remove(path);
                            }
                        }else if(selectTotal >=maxcount){
                            // At or above the limit only deselection works: with maxcount 8 and
                            // selectTotal 8, tapping a selected item drops the total to 7, and
                            // tapping an unselected one only posts the toast message.
                            if(item.isSelected){
                                item.isSelected = !item.isSelected;
                                holder.selected.setVisibility(View.GONE);
                                holder.text.setBackgroundColor(0x00000000);
                                selectTotal--;
                                if(textcallback !=null) textcallback.onListen(selectTotal);
                                ImagePicActivity.map.remove(path);
                            }else{
                                // The message carries what 0 to the activity's handler.
                                Message message = Message.obtain(mHandler, 0);
                                message.sendToTarget();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            return v;
        }

        /**
         * Caches a cell's child views so that recycled cells skip findViewById.
         */
        class Holder {
            private ImageView iv;
            private ImageView selected;
            private TextView text;
        }
    }

}
