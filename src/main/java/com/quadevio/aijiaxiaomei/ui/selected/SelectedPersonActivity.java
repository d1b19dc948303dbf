/*
 * Lets the user pick employees from a list grouped by department and returns the picks to the
 * calling screen. Intent extras supply the preselected ids, a filter and a department id, and the
 * presenter is asked for the grouped people. getPersons flattens them into listData with title
 * rows, marks the preselected people and hands the list to PersonSelectedAdapter, which reports
 * each tap back. objIds holds the chosen ids and is read both for that pre-marking and by
 * clickSubmit, which turns it into comma-joined ids and names in the result Intent.
 */
package com.quadevio.aijiaxiaomei.ui.selected;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.chooise.Person;
import com.quadevio.aijiaxiaomei.data.entitys.chooise.PersonDepart;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.selected.adapter.PersonSelectedAdapter;
import com.quadevio.aijiaxiaomei.ui.selected.mvp.PersonView;
import com.quadevio.aijiaxiaomei.ui.selected.mvp.SelectedPersenter;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectedPersonActivity extends BaseActivity implements PersonView {

    @BindView(R.id.lv_list)
    ListView mListView;

    private SelectedPersenter mPersenter;
    private List<Person> listData = new ArrayList<>();

    public static final String FILTER = "filter";
    private String ids;
    private String filter;

    private PersonSelectedAdapter mPersonAdapter;
    private String departID = "";

    /**
     * Static, so the pull-to-refresh header shows the last refresh time across separate openings
     * of this screen; it is updated after each pull-down refresh.
     */
    public static long lastRefreshTime;
    private XRefreshView mRefreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected);
        ButterKnife.bind(this);
        cxt = this;

        StatusBarUtils.setStatusBar(this);
        setLeftBack();
        setTitle("员工选择");

        mPersenter = new SelectedPersenter(this, this);

        // ids is a comma-separated list of already chosen person ids, such as "3,7".
        // getStringExtra returns null when an extra is absent, and that null replaces the empty
        // default of departID.
        ids = getIntent().getStringExtra("ids");
        filter = getIntent().getStringExtra(FILTER);
        departID = getIntent().getStringExtra("departID");
        mListView = (ListView) findViewById(R.id.lv_list);
        mRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);
        initViews();
    }

    private void initViews() {

        // getData empties objIds and starts the request. The ids parsed below must already be in
        // objIds when getPersons runs, because that is when rows get pre-marked.
        getData();
        objIds.clear();
        if(StringUtils.isNotEmpty(ids)) {
            String[] idsArr = getIntent().getStringExtra("ids").split(",");
            for (int i = 0; i < idsArr.length; i++) {
                // Every token must be an integer, or Integer.valueOf throws NumberFormatException.
                // "3,7" gives the set {3, 7}, and a repeated id collapses into one entry.
                objIds.add(Integer.valueOf(idsArr[i]));
            }
        }
        // Pull-down refresh reloads from the presenter. loadmore is empty, so pulling up starts no
        // data request from this screen.
        GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                getData();
            }

            @Override
            public void loadmore() {
            }
        };

        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                GetData refresh = new GetData(mRefreshView, true, getdata);
                refresh.execute();
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                GetData refresh = new GetData(mRefreshView, false, getdata);
                refresh.execute();
            }
        });
    }

    /**
     * Clears objIds before each request, so the selection marks are rebuilt from scratch for the
     * new result; zone_id comes from the stored app config.
     */
    private void getData() {
        objIds.clear();
        mPersenter.getPersonDatas(AppConfig.getInstance().getKeyInt("zone_id"), filter, departID);
    }

    /**
     * Ids of the chosen people. Because it is a set, tapping the same person twice adds one entry
     * and then removes it.
     */
    private Set<Integer> objIds = new HashSet<>();

    public void clickSubmit(View view) {
        StringBuilder sortIds = new StringBuilder();
        StringBuilder sortNames = new StringBuilder();

        // Output follows listData order, not the order of the taps. A person present more than
        // once in listData is appended once per occurrence.
        for (int i = 0; i < listData.size(); i++) {
            Person obj = listData.get(i);
            for (Integer objId : objIds) {
                if (obj.id == objId.intValue()) {
                    sortIds.append(obj.id);
                    sortIds.append(",");

                    sortNames.append(obj.name);
                    sortNames.append(", ");
                }
            }
        }

        // Each match adds a trailing separator. Ids "3,7," and names "A, B, " trim to "3,7," and
        // "A, B,", then lose their last character, giving "3,7" and "A, B". If nothing is chosen,
        // both strings come out empty.
        String sortIdsStr = sortIds.toString().trim();
        String sortNamesStr = sortNames.toString().trim();
        if (StringUtils.isNotEmpty(sortIdsStr)) {
            sortIdsStr = sortIdsStr.substring(0, sortIdsStr.length() - 1);
        }

        if (StringUtils.isNotEmpty(sortNamesStr)) {
            sortNamesStr = sortNamesStr.substring(0, sortNamesStr.length() - 1);
        }

        Intent result = new Intent();
        result.putExtra("ids", sortIdsStr);
        result.putExtra("names", sortNamesStr);
        setResult(RESULT_OK, result);
        finish();
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void getPersons(List<PersonDepart> datas) {
        // Each department becomes a title row (isTitle set, name taken from categoryName) followed
        // by its users. A department with a null or empty user list is skipped entirely.
        listData.clear();

        if ((null != datas) && (datas.size() > 0)) {

            for (int i = 0; i < datas.size(); i++) {
                PersonDepart personDepart = datas.get(i);
                Person person = new Person();
                person.name = personDepart.categoryName;
                person.isTitle = true;
                if (null != personDepart.user && personDepart.user.size() > 0) {
                    listData.add(person);
                    listData.addAll(personDepart.user);
                }

            }

            // Marks the people whose id is in objIds so the adapter draws them checked. These
            // Person objects are the same ones the adapter toggles on a tap.
            if (objIds.size() > 0) {
                for (int i = 0; i < listData.size(); i++) {
                    Person obj = listData.get(i);
                    for (Integer objId : objIds) {
                        if (obj.id == objId.intValue()) {
                            obj.isSelected = true;
                        }
                    }
                }
            }


            // The adapter is created once and reused across reloads. The listener keeps objIds in
            // step with each tap.
            if (mPersonAdapter == null) {
                mPersonAdapter = new PersonSelectedAdapter(this);
            }

            mPersonAdapter.setData(listData);
            mListView.setAdapter(mPersonAdapter);
            mPersonAdapter.setOnSelectedItemListener(new PersonSelectedAdapter.OnSelectedItemListener() {
                @Override
                public void onSelectedItem(int selectedId, boolean isSelected) {
                    if (isSelected) {
                        objIds.add(selectedId);
                    } else {
                        objIds.remove(selectedId);
                    }
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        mPersenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showError(String msg) {
        L.e(msg);
        T.showShort(msg);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no ids.
        finish();
    }
}
