/*
 * Shows the bill list for one bill pack that arrives as the serialized extra "entity". initData
 * builds a GET query from that entity's fields, so the extra must be read before initData runs.
 * The callback flattens each product group into a header row (type 1), the group's bills and a
 * footer row (type 2), all in mList, and hands mList to NewLifeFeeDetailAdapter. The click
 * listener reads the same mList by position and opens MyAccountDetailActivity for rows that carry
 * a positive bill id.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.pay.BillPackOfProductListEntity;
import com.quadevio.aijiaxiaomei.data.entitys.pay.DetailBillListVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.pay.adapter.NewLifeFeeDetailAdapter;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLifeDetailActivity extends BaseProgressActivity{
    /**
     * Bill pack passed in by the caller; its isBundle, bizId, billIdStr and title fields become
     * the query parameters in initData.
     */
    private BillPackOfProductListEntity entity;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.li_empty)
    LinearLayout liEmpty;
    @BindView(R.id.tv_charge_title)
    TextView mTvTitle;
    @BindView(R.id.lv_charge_list)
    ListView mListView;
    /**
     * Flattened rows in display order, written only by the network callback. The click listener
     * indexes it by list position, so it must stay the same list the adapter was given.
     */
    List<BillPackOfProductListEntity> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_life_detail);
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        // cxt must be set before initData and the click listener, because both pass it to
        // VolleyInterface or Intent.
        cxt = this;
        initTitle();
        if (getIntent() != null) {
            entity = (BillPackOfProductListEntity) getIntent().getSerializableExtra("entity");
        }
        // Runs after the extra is read because the request URL is built from entity.
        initData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map one-to-one to mList because the adapter receives mList itself.
                BillPackOfProductListEntity e = mList.get(position);
                // Synthetic header and footer rows are created without a bill id, so this check
                // lets only real bill rows open the detail screen.
                if (e.getBillId()>0){
                    Intent intent = new Intent(cxt,MyAccountDetailActivity.class);
                    intent.putExtra("id",e.getBillId());
                    cxt.startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                }
            }
        });
    }

    private void initTitle() {
        setTitle("账单列表");
        setLeftBack();
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Parameters are joined straight into the query string; "fee_detail" is the request
            // tag passed to VolleyManager.
            VolleyManager.RequestGet(StringUtils.urlMigrate("/money/detailOfProductBillPack.do?isBundle="+entity.getIsBundle()+"" +
                    "&bizId="+entity.getBizId()+"&billIdStr="+entity.getBillIdStr()+"&parentTitle="+entity.getTitle()), "fee_detail", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String resultCode = json.optString("code");
                        if (StringUtils.isResponseOK(resultCode)) {
                            // "data" is read with optString and reparsed, which accepts both a
                            // nested object (its toString form) and a JSON string holding one.
                            JSONObject data = new JSONObject(json.optString("data"));
                            String title = data.optString("title");
                            mTvTitle.setText(title);
                            JSONArray billConcludeOfPackList = data.optJSONArray("billConcludeOfPackList");
                            // A missing or empty billConcludeOfPackList switches to the empty view
                            // instead of the list.
                            if (billConcludeOfPackList != null && billConcludeOfPackList.length() > 0) {
                                mListView.setVisibility(View.VISIBLE);
                                liEmpty.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                Type typeCommon = new TypeToken<List<DetailBillListVO>>() {
                                }.getType();
                                List<DetailBillListVO> list = gson.fromJson(billConcludeOfPackList.toString(), typeCommon);
                                // Clearing first keeps rows from being duplicated if this callback
                                // fires again.
                                mList.clear();
                                // Example: groups with 3 bills and 1 bill give 1+3+1 and 1+1+1
                                // rows, eight in all: header, three bills, footer, header, one
                                // bill, footer.
                                for (int i =0; i<list.size();i++) {
                                    DetailBillListVO detailBillListVO = list.get(i);
                                    BillPackOfProductListEntity item = new BillPackOfProductListEntity();
                                    item.setType(1);
                                    item.setTitle(detailBillListVO.productTypeName);
                                    item.setMoney(detailBillListVO.totalMoney);
                                    mList.add(item);
                                    // The group's bill entries are appended as they are, between
                                    // the header and the footer row.
                                    mList.addAll(detailBillListVO.billList);
                                    BillPackOfProductListEntity itm = new BillPackOfProductListEntity();
                                    itm.setType(2);
                                    mList.add(itm);
                                }
                            } else {
                                dismiss();
                                mListView.setVisibility(View.GONE);
                                liEmpty.setVisibility(View.VISIBLE);
                                tvEmptyTitle.setText("没有此类账单");
                            }
                            // The adapter is installed in both branches; in the empty branch it
                            // gets whatever mList already holds.
                            NewLifeFeeDetailAdapter adapter = new NewLifeFeeDetailAdapter(cxt);
                            mListView.setAdapter(adapter);
                            adapter.setData(mList);
                            dismiss();
                        } else {
                            // A non-OK code puts the server's msg into the failure state and also
                            // shows it as a toast.
                            setFailed(json.optString("msg"));
                            T.showShort(json.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setFailed();
                        // Parse errors reach the user as the exception text.
                        T.showShort(e.toString());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    setFailed();
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // No request is sent when offline; only a toast is posted to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start and end use the same page name as the title.
        UMengUtils.setUMengActNameResume("账单列表", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("账单列表", this);

    }
}
