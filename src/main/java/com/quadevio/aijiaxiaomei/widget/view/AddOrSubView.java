/*
 * A quantity stepper that inflates its own layout of an add button, a subtract button and an
 * editable count, and keeps the count in mNum between DEFAULT_NUM and maxNum. Clicks step the
 * count through setNum, and the setText inside it runs the text watcher. The watcher clamps both
 * typed and set values, rewrites the field when it clamps, and reports to the listener. Button
 * images are swapped to show when a limit is reached. maxNum starts at 0, so adding does nothing
 * until setMaxNum raises it.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.StringUtils;

/**
 * 类的功能描述:加减号控件
 */

public class AddOrSubView extends LinearLayout implements View.OnClickListener {

    public static final int TYPE_SUBTRACT = 0;
    public static final int TYPE_ADD = 1;

    private View mLayoutView;

    private ImageView mBtnAdd;
    private ImageView mBtnSub;
    private EditText mTvCount;

    private int mNum;//购买的数量
    /**
     * Starts at 0 and is changed only by setMaxNum, which never stores a negative value.
     */
    private int maxNum;//控制最大加数，(本地库存量)
    private static final int DEFAULT_NUM = 1;//默认数量为1

    private OnNumChangeListener mOnNumChangeListener;

    public interface OnNumChangeListener {
        void onNumChange(View view, int type, int num);
    }

    public AddOrSubView(Context context) {
        this(context, null);
    }

    public AddOrSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddOrSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the children to this view and returns this
        // view, so mLayoutView is the stepper itself, and it is the view passed to onNumChange.
        mLayoutView = LayoutInflater.from(context).inflate(R.layout.cicle_add_and_sub_view, this);
        // initView adds the watcher before initData calls setNum, so the initial value already
        // goes through clamping. With maxNum still 0, the watcher turns the initial 1 into 0.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mBtnAdd = (ImageView) mLayoutView.findViewById(R.id.btn_add);
        mBtnSub = (ImageView) mLayoutView.findViewById(R.id.btn_sub);
        mTvCount = (EditText) mLayoutView.findViewById(R.id.et_count);

        setPadding(1, 1, 1, 1);

        setViewSize(mBtnAdd);
        setViewSize(mBtnSub);
        mTvCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Rewrites the field with the clamped mNum only when it differs from the parsed value.
            // The watcher is detached around setText so the rewrite does not re-enter
            // afterTextChanged, and the cursor is moved to the end.
            private void syncText(int num) {
                if (num != mNum) {
                    mTvCount.removeTextChangedListener(this);
                    mTvCount.setText(String.valueOf(mNum));
                    mTvCount.setSelection(mTvCount.length());
                    mTvCount.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable et) {
                // Blank text is ignored and mNum keeps its last value. parseInt throws
                // NumberFormatException, which is not caught, on text that is not an int, such as
                // a number beyond Integer.MAX_VALUE. Every branch reports TYPE_ADD whatever the
                // direction of the change.
                if (StringUtils.isNotEmpty(et.toString().trim())) {
                    int num = Integer.parseInt(et.toString().trim());
                    // The upper bound is tested first. With maxNum 5, typing 9 sets mNum to 5 and
                    // rewrites the field; typing 0 gives 1. When maxNum is 0, a typed 1 becomes 0,
                    // not 1.
                    if (num > maxNum) {//输入的值大于本地maxNum
                        //置为最大值
                        mNum = maxNum;
                        syncText(num);
                        if (mOnNumChangeListener != null) {
                            mOnNumChangeListener.onNumChange(mLayoutView, TYPE_ADD, mNum);
                        }
                        setAddBtnImageResource(R.drawable.goods_add_btn_qian);
                        setSubBtnImageResource(R.drawable.goods_sub_btn_shen);
                    } else if (num <= DEFAULT_NUM) {//输入的值小于等于默认值
                        //置为默认值
                        mNum = DEFAULT_NUM;
                        syncText(num);
                        if (mOnNumChangeListener != null) {
                            mOnNumChangeListener.onNumChange(mLayoutView, TYPE_ADD, mNum);
                        }
                        setAddBtnImageResource(R.drawable.goods_add_btn);
                        setSubBtnImageResource(R.drawable.goods_sub_btn);
                    } else {//输入的值在定义之间
                        // An in-range value is taken as is and needs no rewrite.
                        mNum = num;
                        if (mOnNumChangeListener != null) {
                            mOnNumChangeListener.onNumChange(mLayoutView, TYPE_ADD, mNum);
                        }
                        setAddBtnImageResource(R.drawable.goods_add_btn);
                        setSubBtnImageResource(R.drawable.goods_sub_btn_shen);
                    }
                }
            }
        });
    }

    private void initData() {
        setAddBtnImageResource(R.drawable.goods_add_btn);
        setSubBtnImageResource(R.drawable.goods_sub_btn);
        mNum = DEFAULT_NUM;
        setNum(mNum);
    }

    private void setListener() {
        mBtnAdd.setOnClickListener(this);
        mBtnSub.setOnClickListener(this);
    }

    private void setViewSize(final View view) {
        // Posted so it runs after layout, when the size is known. The longer side is shrunk to the
        // shorter to make the button square, e.g. 40 wide by 30 high becomes 30 by 30. The cast
        // requires the button's parent to be a LinearLayout.
        view.post(new Runnable() {
            @Override
            public void run() {
                int w = view.getWidth();
                int h = view.getHeight();

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (w < h)
                    layoutParams.height = w;
                else if (w > h)
                    layoutParams.width = h;
                view.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // On an empty field, either button only restores 1 through the watcher and does no step.
        if (TextUtils.isEmpty(mTvCount.getText().toString())) {
            mNum = DEFAULT_NUM;
            mTvCount.setText(String.valueOf(mNum));
        } else {
            switch (v.getId()) {
                case R.id.btn_add:
                    // Steps from mNum, not from the field text. setNum triggers the watcher, which
                    // already reports TYPE_ADD, so the listener hears each step twice, the second
                    // time with the click's own type.
                    if (mNum < maxNum) {
                        /*
                         * 当Num小于最大库存量maxNum时候，添加Num，并且设置Num，显示在EditText上
                         */
                        setNum(++mNum);
                        if (mOnNumChangeListener != null)
                            mOnNumChangeListener.onNumChange(mLayoutView, TYPE_ADD, getNum());
                        setAddBtnImageResource(R.drawable.goods_add_btn);
                    } else {
                        /*
                         * 当Num不小于最大库存量时候，不会再继续添加
                         */
                        setAddBtnImageResource(R.drawable.goods_add_btn_qian);
                    }
                    break;
                case R.id.btn_sub:
                    // The count stops at 1: from 2 a click gives 1, and a further click only
                    // resets the subtract image.
                    if (mNum > DEFAULT_NUM) {
                        /*
                         * 当Num大于默认的购买数量时候，减少Num，并且设置Num，显示在EditText上
                         */
                        setNum(--mNum);
                        if (mOnNumChangeListener != null)
                            mOnNumChangeListener.onNumChange(mLayoutView, TYPE_SUBTRACT, getNum());
                        setSubBtnImageResource(R.drawable.goods_sub_btn_shen);
                    } else {
                        /*
                         * 当Num小于=默认购买数量时候，不会再继续减少
                         */
                        setSubBtnImageResource(R.drawable.goods_sub_btn);
                    }
                    break;
            }
        }
    }

    /**
     * 设置中间数值距离左右位置
     * @param counts
     */
    public void setMiddleDistance(int counts) {
        mTvCount.setPadding(counts, 0, counts, 0);
    }

    //设置显示的Num，显示在EditText上，下限为0
    public void setNum(int num) {
        // Only negatives are clamped here. mNum is assigned before setText, so the watcher's
        // clamped value is the one that stays: setNum(0) ends at 1, and setNum(8) with maxNum 5
        // ends at 5.
        if (num < 0) {
            num = 0;
        }
        mNum = num;
        mTvCount.setText(String.valueOf(num));
    }

    /**
     * 设置最大值
     * @param maxNum
     */
    public void setMaxNum(int maxNum) {
        // A negative maximum is stored as 0.
        if (maxNum < 0) {
            maxNum = 0;
        }
        this.maxNum = maxNum;
        // Above 1, both buttons get the normal images. At 0 or 1 the add image is switched, since
        // no step up is possible.
        if (maxNum > DEFAULT_NUM) {
            setAddBtnImageResource(R.drawable.goods_add_btn);
            setSubBtnImageResource(R.drawable.goods_sub_btn);
        } else {
            setAddBtnImageResource(R.drawable.goods_add_btn_qian);
            setSubBtnImageResource(R.drawable.goods_sub_btn);
        }
        // Every new maximum resets the count to 1, and that value then goes through the watcher's
        // clamping.
        mNum = DEFAULT_NUM;
        setNum(mNum);
    }

    /**
     * 获取加减器中的值
     * @return
     */
    public int getNum() {
        // Reads the field text rather than mNum, so it shows whatever the watcher left there.
        // Empty text counts as 1.
        String number = mTvCount.getText().toString().trim();
        int num = 1;
        if (!TextUtils.isEmpty(number)) {
            num = Integer.parseInt(number);
        }
        return num;
    }

    public void setAddBtnImageResource(int resourceId) {
        mBtnAdd.setImageResource(resourceId);
    }

    public void setSubBtnImageResource(int resourceId) {
        mBtnSub.setImageResource(resourceId);
    }

    public void setButtonBgColor(int addbtnColor, int subbtnColor) {
        mBtnAdd.setBackgroundColor(addbtnColor);
        mBtnSub.setBackgroundColor(subbtnColor);
    }

    public void setOnNumChangeListener(OnNumChangeListener l) {
        this.mOnNumChangeListener = l;
    }
}
