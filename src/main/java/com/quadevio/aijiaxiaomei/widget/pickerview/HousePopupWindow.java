/*
 * Popup for picking a house. It fetches the zone's house data through HousePopupPresenter and
 * flattens the nested block, building, unit and room maps into index-aligned option lists for
 * WheelOptions. On submit it turns the wheel positions back into a label and a house_id for
 * OnOptionsSelectListener. setZoneId, or showAtLocation while no data is loaded, starts a fetch,
 * and getHouseInfos rebuilds the lists and yuanList. The window only appears on a showAtLocation
 * call made once yuanList is non-empty, and every dismiss also calls the presenter's onDestroy.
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
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.house.House;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseBlockVO;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseBuild;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseCode;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfosVO;
import com.quadevio.aijiaxiaomei.util.NumListComparator;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.pickerview.mvp.HousePopupPresenter;
import com.quadevio.aijiaxiaomei.widget.pickerview.mvp.HousePopupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HousePopupWindow extends PopupWindow implements View.OnClickListener,HousePopupView{
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";
    private HousePopupPresenter mHousePresenter;

    private int mZoneId;
    private View mRootView;
    private Button mBtnSubmit, mBtnCancel;
    private OnOptionsSelectListener mSelectListener;
    private WheelOptions mWheelOptions;
    /**
     * Index-aligned option tree: optionList2.get(i) holds the children of optionList1.get(i),
     * optionList3.get(i).get(j) holds the children of optionList2.get(i).get(j), and so on down.
     * selectOption depends on this alignment to read the chosen text at each level.
     */
    private ArrayList<String> optionList1 = new ArrayList<>();
    private ArrayList<ArrayList<String>> optionList2 = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> optionList3 = new ArrayList<>();
    /**
     * Filled only in the four-level layout, and left empty when the first level is buildings.
     */
    private ArrayList<ArrayList<ArrayList<ArrayList<String>>>> optionList4 = new ArrayList<>();
    /**
     * Raw block data from the last getHouseInfos, kept so getHouseId can map the chosen texts back
     * to an id. While it is null or empty, showAtLocation fetches instead of showing.
     */
    private List<HouseBlockVO> yuanList;
    /**
     * Holds getHasBlock(). When true, the picker has three levels (building, unit, room) built
     * from the first block only. When false, it has four levels, starting with the block name.
     */
    private boolean hasNotYuan;

    public HousePopupWindow(Context context) {
        super(context);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a non-null background for outside touches to dismiss it on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setAnimationStyle(R.style.timepopwindow_anim_style);
        setFocusable(true);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mRootView = mLayoutInflater.inflate(R.layout.pw_options, null);
        mBtnSubmit = (Button) mRootView.findViewById(R.id.btnSubmit);
        mBtnSubmit.setTag(TAG_SUBMIT);
        mBtnCancel = (Button) mRootView.findViewById(R.id.btnCancel);
        mBtnCancel.setTag(TAG_CANCEL);
        mBtnSubmit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        View optionsPicker = mRootView.findViewById(R.id.optionspicker);
        // The context must be an Activity, or this cast throws ClassCastException.
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);

        mWheelOptions = new WheelOptions(optionsPicker);
        mWheelOptions.screenheight = screenInfo.getHeight();

        mHousePresenter = new HousePopupPresenter(context,this);
        setContentView(mRootView);
    }


    /**
     * Clears the options and requests the zone's data. The lists stay empty until getHouseInfos
     * refills them, so a submit in between does nothing, because selectOption returns on an empty
     * optionList1.
     */
    public void setZoneId(int zoneId){
        mZoneId = zoneId;
        optionList1.clear();
        optionList2.clear();
        optionList3.clear();
        optionList4.clear();
        if (AppController.getInstance().isNetworkConnected()) {
            mHousePresenter.getHouseInfo(mZoneId);
        } else {
            T.showShort("网络链接异常，请检查网络后重试");
        }
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // With data loaded, update() refreshes the window, and super is called only when it isn't
        // already showing. Otherwise this call only starts a fetch and displays nothing, so the
        // caller has to call it again after the data arrives.
        if (yuanList != null && yuanList.size() != 0) {
            update();
            if (!isShowing()) {
                super.showAtLocation(parent, gravity, x, y);
            }
        } else {
            if (AppController.getInstance().isNetworkConnected()) {
                mHousePresenter.getHouseInfo(mZoneId);
            } else {
                T.showShort("网络链接异常，请检查网络后重试");
            }
        }
    }

    public void setCyclic(boolean cyclic) {
        mWheelOptions.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in the constructor route here, and each carries a String
        // tag.
        String tag = (String) v.getTag();
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
            return;
        }
        // Any tag other than cancel counts as submit. With no listener set, the window just
        // closes.
        if (mSelectListener != null) {
            int[] currentItems = mWheelOptions.getCurrentItems();
            selectOption(currentItems[0], currentItems[1], currentItems[2], currentItems[3]);
        }
        dismiss();
    }

    /**
     * Reads the chosen text at each level from the aligned lists, builds a label with unit
     * suffixes and looks up the id. With three levels and texts "3","2","101" the label is
     * "3幢2单元101室". With four levels and "1","3","2","101" it is "1苑3幢2单元101室".
     */
    private void selectOption(int one, int two, int three, int four) {
        //传入的分别是各级别的选中位置
        if (optionList1 == null || optionList1.size() == 0) {
            return;
        }
        String tx1, tx2, tx3;
        if (hasNotYuan) {
            tx1 = optionList1.get(one);
            tx2 = optionList2.get(one).get(two);
            tx3 = optionList3.get(one).get(two).get(three);
            // With three levels the third text is the room, passed in the danyuan slot. The shi
            // argument is empty and that branch never reads it.
            int house_id = getHouseId(tx1,tx2,tx3,"",hasNotYuan);
            String item = tx1 + "幢" + tx2 + "单元" + tx3+"室";
            mSelectListener.onOptionsSelect(item,house_id);
        } else {
            tx1 = optionList1.get(one);
            tx2 = optionList2.get(one).get(two);
            tx3 = optionList3.get(one).get(two).get(three);
            String tx4 = optionList4.get(one).get(two).get(three).get(four);
            int house_id = getHouseId(tx1,tx2,tx3,tx4,hasNotYuan);
            String item = tx1 + "苑" + tx2 + "幢" + tx3 + "单元"+tx4+"室";
            mSelectListener.onOptionsSelect(item,house_id);
        }
    }

    /**
     * Walks the same nested maps that getHouseInfos read, matching each level's key by string
     * equality and finally the room against HouseCode.door_num. Returns -1 when any level has no
     * match. Arguments are positional: building, unit, room for three levels, or block, building,
     * unit, room for four.
     */
    private int getHouseId(String yuan,String zhuang,String danyuan,String shi,boolean hasNotYuan){
        int house_id = -1;
        if(hasNotYuan){
            // Only the first block is searched, matching how getHouseInfos built the three-level
            // lists.
            HouseBlockVO houseBlockVO = yuanList.get(0);
            Map<String, House> map = houseBlockVO.getBlackData();
            Iterator<Map.Entry<String, House>> houseIterator = map.entrySet().iterator();
            while(houseIterator.hasNext()) {
                Map.Entry<String, House> houseEntry = houseIterator.next();
                if (yuan.equals(houseEntry.getKey())) {
                    //单元
                    Iterator<Map.Entry<String, HouseBuild>> buildIterator = houseEntry.getValue().getHouseBuilds().entrySet().iterator();
                    while (buildIterator.hasNext()) {
                        Map.Entry<String, HouseBuild> buildEntry = buildIterator.next();
                        if (zhuang.equals(buildEntry.getKey())) {
                            //室
                            Iterator<HouseCode> houseCodeIterator = buildEntry.getValue().build_data.iterator();
                            while(houseCodeIterator.hasNext()) {
                                HouseCode houseCode = houseCodeIterator.next();
                                if(danyuan.equals(houseCode.door_num)) {
                                    return houseCode.house_id;
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // Only the first block whose name matches is searched. The break after it ends the
            // loop even if nothing matched inside.
            for (HouseBlockVO houseBlockVO:yuanList) {
                if(yuan.equals(houseBlockVO.getBlockName())) {
                    Map<String, House> map = houseBlockVO.getBlackData();
                    Iterator<Map.Entry<String, House>> houseIterator = map.entrySet().iterator();
                    while(houseIterator.hasNext()){
                        Map.Entry<String, House> houseEntry = houseIterator.next();
                        if (zhuang.equals(houseEntry.getKey())) {
                            //单元
                            Iterator<Map.Entry<String, HouseBuild>> buildIterator = houseEntry.getValue().getHouseBuilds().entrySet().iterator();
                            while (buildIterator.hasNext()) {
                                Map.Entry<String, HouseBuild> buildEntry = buildIterator.next();
                                if (danyuan.equals(buildEntry.getKey())) {
                                    //室
                                    Iterator<HouseCode> houseCodeIterator = buildEntry.getValue().build_data.iterator();
                                    while(houseCodeIterator.hasNext()) {
                                        HouseCode houseCode = houseCodeIterator.next();
                                        if(shi.equals(houseCode.door_num)) {
                                            house_id = houseCode.house_id;
                                            // Map keys are unique, so once a room matches, no
                                            // other building or unit entry can match, and house_id
                                            // keeps this value.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        return house_id;
    }

    /**
     * Rebuilds the whole option tree from a fresh reply, replaces yuanList and resets every wheel
     * to its first item.
     */
    @Override
    public void getHouseInfos(HouseInfosVO houseInfosVO) {
        hasNotYuan = houseInfosVO.getHasBlock();
        optionList1.clear();
        optionList2.clear();
        optionList3.clear();
        optionList4.clear();
        yuanList = houseInfosVO.getHouseBlockVOs();
        if (houseInfosVO.getHasBlock()) {
            // Three-level layout: the first block's buildings become level one. Units within each
            // building follow the map's own iteration order, and each unit's door numbers form
            // level three in the order getDoorNum returns them.
            HouseBlockVO houseBlockVO = houseInfosVO.getHouseBlockVOs().get(0);
            Map<String, House> map = houseBlockVO.getBlackData();

            Iterator<Map.Entry<String, House>> houseIterator = map.entrySet().iterator();
            while(houseIterator.hasNext()){
                Map.Entry<String, House> houseEntry = houseIterator.next();
                //幢
                optionList1.add(houseEntry.getKey());
            }
            //幢排序
            Collections.sort(optionList1,new NumListComparator());
            // map.get(zhuang) finds an entry because each sorted key came from this same map.
            for (String zhuang : optionList1){
                ArrayList<String> danyuanList = new ArrayList<>();
                ArrayList<ArrayList<String>> code_datas = new ArrayList<>();

                for(Map.Entry<String, HouseBuild> houseBuildEntry : map.get(zhuang).getHouseBuilds().entrySet()){
                    //单元
                    danyuanList.add(houseBuildEntry.getKey());
                    ArrayList<String> houseCode = houseBuildEntry.getValue().getDoorNum();
                    code_datas.add(houseCode);

                }
                optionList2.add(danyuanList);
                optionList3.add(code_datas);
            }
            // A null fourth list and a null fourth label give a three-level picker.
            mWheelOptions.setPicker(optionList1, optionList2, optionList3, null, true);
            //几个选项几个setLabels
            mWheelOptions.setLabels("幢", "单元", "室", null);
            //只有几个选项就setCurrentItems几
            mWheelOptions.setCurrentItems(0, 0, 0, 0);
        } else {
            // Four-level layout: each block becomes a level-one entry with its own building, unit
            // and room sublists appended at the same index.
            for(HouseBlockVO houseBlockVO:houseInfosVO.getHouseBlockVOs()) {
                //苑
                optionList1.add(houseBlockVO.getBlockName());
                //幢
                Map<String, House> map = houseBlockVO.getBlackData();
                ArrayList<String> zhuangList = new ArrayList<>();
                ArrayList<ArrayList<String>> danyuanList = new ArrayList<>();
                ArrayList<ArrayList<ArrayList<String>>> code_datas = new ArrayList<>();

                Iterator<Map.Entry<String, House>> houseIterator = map.entrySet().iterator();
                while(houseIterator.hasNext()){
                    Map.Entry<String, House> houseEntry = houseIterator.next();
                    //幢
                    zhuangList.add(houseEntry.getKey());
                }
                // Buildings are ordered by NumListComparator here, as in the three-level branch.
                Collections.sort(zhuangList,new NumListComparator());
                for (String zhuang : zhuangList){
                    ArrayList<String> danyuan = new ArrayList<>();
                    ArrayList<ArrayList<String>> code_data = new ArrayList<>();

                    Map<String, HouseBuild> buildMap = map.get(zhuang).getHouseBuilds();
                    Iterator<Map.Entry<String, HouseBuild>> buildIterator = buildMap.entrySet().iterator();
                    while(buildIterator.hasNext()){
                        Map.Entry<String, HouseBuild> buildEntry = buildIterator.next();
                        //单元
                        danyuan.add(buildEntry.getKey());
                    }
                    // Units use natural String order, so "10" sorts before "2".
                    Collections.sort(danyuan);
                    for (String danyuanStr:danyuan) {
                        // Door numbers are fetched by unit name after sorting, so level four stays
                        // aligned with the sorted unit list.
                        ArrayList<String> houseCode = buildMap.get(danyuanStr).getDoorNum();
                        code_data.add(houseCode);
                    }

                    danyuanList.add(danyuan);
                    code_datas.add(code_data);
                }
                optionList2.add(zhuangList);
                optionList3.add(danyuanList);
                optionList4.add(code_datas);
            }
            mWheelOptions.setPicker(optionList1, optionList2, optionList3, optionList4, true);
            //几个选项几个setLabels
            mWheelOptions.setLabels("苑", "幢", "单元","室");
            //只有几个选项就setCurrentItems几
            mWheelOptions.setCurrentItems(0, 0, 0, 0);
        }
    }

    @Override
    public void showError(String msg) {
        T.showShort(msg);
        dismiss();
    }

    @Override
    public void dismiss() {
        if (mHousePresenter != null) {
            mHousePresenter.onDestroy();
        }
        super.dismiss();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.mSelectListener = listener;
    }

    /**
     * Receives the composed label and the matched house_id, which is -1 when no room matched.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(String options,int house_id);
    }
}
