/*
 * Shows the selected images in a swipeable pager with a position indicator and a delete button. At
 * creation it copies the selection list from BimHelper into mPaths, and a delete removes the path
 * from both that shared list and the pager adapter. While open it publishes itself through the
 * static instance so other code can send message 1 to handler, which reloads mPaths from the
 * shared list. onDestroy clears instance and drops pending messages.
 */
package com.quadevio.aijiaxiaomei.widget.picpick;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.ui.image.HackyViewPager;
import com.quadevio.aijiaxiaomei.ui.photo.adapter.GalleyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片 (BimHelper 里的 drr) 的大图预览, 可删除. 打开期间 instance 指向本页,
 * 别处处理完一张新图后发消息 1 给 handler, 本页随之刷新.
 */
public class PhotoActivity extends FragmentActivity {

    /**
     * Non-null only between onCreate and onDestroy.
     */
    public static PhotoActivity instance = null;

    public MyHandler handler;

    private HackyViewPager mPager;
    private TextView indicator;
    private GalleyAdapter mAdapter;
    private ArrayList<String> mPaths = new ArrayList<>();
    /**
     * Index of the page shown; the page listener keeps it current, and it is clamped after deletes
     * and refreshes.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_del);
        instance = this;
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    refresh();
                }
            }
        });

        mPager = (HackyViewPager) findViewById(R.id.view_pager);
        indicator = (TextView) findViewById(R.id.tv_del_indicator);
        mPaths.addAll(BimHelper.getInstance().getBimp().drr);
        mAdapter = new GalleyAdapter(this, mPaths);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPosition = position;
                setIndicator();
            }
        });
        mPosition = getIntent().getIntExtra("index", 0);
        // A missing or out-of-range index extra opens the first image.
        if (mPosition < 0 || mPosition >= mPaths.size()) {
            mPosition = 0;
        }
        mPager.setCurrentItem(mPosition);
        setIndicator();

        findViewById(R.id.bt_top_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_top_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    /**
     * 删除当前这张 (同时从已选列表里删掉), 删完了就关闭
     */
    private void delete() {
        if (mPaths.isEmpty()) {
            finish();
            return;
        }
        // Deletes the path on the current page; if the same path appears twice, List.remove drops
        // only its first occurrence from the shared list.
        String path = mPaths.get(mPosition);
        BimHelper.getInstance().getBimp().drr.remove(path);
        mAdapter.remove(path);
        if (mPaths.isEmpty()) {
            finish();
            return;
        }
        if (mPosition >= mPaths.size()) {
            // Deleting the last page moves to the new last one: with 3 images and page 2 deleted,
            // mPosition becomes 1 and the indicator shows 2 of 2.
            mPosition = mPaths.size() - 1;
        }
        mPager.setCurrentItem(mPosition);
        setIndicator();
    }

    /**
     * 已选列表有变化时重新取
     */
    private void refresh() {
        List<String> drr = BimHelper.getInstance().getBimp().drr;
        // Refilled in place, so mPaths stays the same object that was passed to the adapter.
        mPaths.clear();
        mPaths.addAll(drr);
        mAdapter.notifyDataSetChanged();
        if (mPosition >= mPaths.size()) {
            // If the list shrank below the current page, falls back to the last page, or to 0 when
            // it is empty.
            mPosition = Math.max(0, mPaths.size() - 1);
        }
        setIndicator();
    }

    private void setIndicator() {
        indicator.setText(getString(R.string.viewpager_indicator,
                mPaths.isEmpty() ? 0 : mPosition + 1, mPaths.size()));
    }

    @Override
    protected void onDestroy() {
        instance = null;
        // Drops queued refresh messages so none reaches this finished page.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
