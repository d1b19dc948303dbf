/*
 * Puts a WheelOptions in a full-width popup inflated from pw_options. The setPicker overloads pass
 * null for unused levels so that their wheels stay hidden, and setLabels and setSelectOptions fill
 * missing levels with null or 0. Call setPicker before setSelectOptions, because setPicker resets
 * every wheel to index 0.
 */
package com.quadevio.aijiaxiaomei.widget.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.quadevio.aijiaxiaomei.R;

import java.util.ArrayList;

/**
 * Bottom popup with one to four linked wheels and 确定/取消 buttons. 确定 hands the listener the selected
 * index of every level (0 for levels not in use) and closes; 取消 just closes.
 */
public class OptionsPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Set as view tags on the two buttons so the shared onClick can tell them apart.
     */
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";

    private View mRootView;
    private Button mBtnSubmit, mBtnCancel;
    private WheelOptions mWheelOptions;
    private OnOptionsSelectListener mSelectListener;

    public OptionsPopupWindow(Context context) {
        super(context);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets the window respond to outside touches and the back key.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setAnimationStyle(R.style.timepopwindow_anim_style);
        setFocusable(true);
        mRootView = LayoutInflater.from(context).inflate(R.layout.pw_options, null);
        mBtnSubmit = (Button) mRootView.findViewById(R.id.btnSubmit);
        mBtnSubmit.setTag(TAG_SUBMIT);
        mBtnCancel = (Button) mRootView.findViewById(R.id.btnCancel);
        mBtnCancel.setTag(TAG_CANCEL);
        mBtnSubmit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        View optionsPicker = mRootView.findViewById(R.id.optionspicker);
        // The context must be an Activity, otherwise this cast throws.
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);
        mWheelOptions = new WheelOptions(optionsPicker);
        // Must be set before setPicker, which reads it to scale the item text.
        mWheelOptions.screenheight = screenInfo.getHeight();
        setContentView(mRootView);
    }

    public void setPicker(ArrayList<String> optionsItems) {
        // One level without linkage; the other three wheels stay hidden.
        mWheelOptions.setPicker(optionsItems, null, null, null, false);
    }

    /**
     * With linkage, the second wheel shows options2Items.get(i) for the first wheel's index i;
     * without it, the second wheel always shows the first sublist.
     */
    public void setPicker(ArrayList<String> options1Items,
                          ArrayList<ArrayList<String>> options2Items, boolean linkage) {
        mWheelOptions.setPicker(options1Items, options2Items, null, null, linkage);
    }

    public void setPicker(ArrayList<String> options1Items,
                          ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<String>>> options3Items, boolean linkage) {
        mWheelOptions.setPicker(options1Items, options2Items, options3Items, null, linkage);
    }

    public void setPicker(ArrayList<String> options1Items,
                          ArrayList<ArrayList<String>> options2Items,
                          ArrayList<ArrayList<ArrayList<String>>> options3Items,
                          ArrayList<ArrayList<ArrayList<ArrayList<String>>>> options4Items, boolean linkage) {
        mWheelOptions.setPicker(options1Items, options2Items, options3Items, options4Items, linkage);
    }

    public void setLabels(String label1, String label2, String label3) {
        mWheelOptions.setLabels(label1, label2, label3, null);
    }

    public void setLabels(String label1, String label2, String label3, String label4) {
        mWheelOptions.setLabels(label1, label2, label3, label4);
    }

    public void setSelectOptions(int option1) {
        // Unused levels get 0. WheelOptions applies the indices level by level, refilling the
        // later wheels before their indices are set.
        mWheelOptions.setCurrentItems(option1, 0, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        mWheelOptions.setCurrentItems(option1, option2, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mWheelOptions.setCurrentItems(option1, option2, option3, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3, int option4) {
        mWheelOptions.setCurrentItems(option1, option2, option3, option4);
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // Any tag other than the cancel tag counts as submit; both paths close the popup.
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
            return;
        }
        if (mSelectListener != null) {
            // Always four indices, including those of hidden levels.
            int[] currentItems = mWheelOptions.getCurrentItems();
            mSelectListener.onOptionsSelect(currentItems[0], currentItems[1], currentItems[2], currentItems[3]);
        }
        dismiss();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.mSelectListener = listener;
    }

    /**
     * Receives the selected index of each of the four wheels on submit, in wheel order.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, int options4);
    }
}
