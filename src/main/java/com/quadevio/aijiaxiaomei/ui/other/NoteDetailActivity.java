/*
 * Shows one notice's title, send time, content and optional photo, fetched by a GET built from the
 * notice id in the intent (default 1) and the current uid. The response is read as a JSON array
 * whose first element holds the fields. Any exception while filling the views, or a failed
 * request, calls setFailed; dismiss is reached only after everything has been filled in. A
 * thumbnail is loaded into the image view, and tapping it opens ImageShowActivity with the
 * full-size URL.
 */
package com.quadevio.aijiaxiaomei.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 公告详情
 */
public class NoteDetailActivity extends BaseProgressActivity {
    /**
     * 图片
     *
     * @Fields iv_img
     */
    private ImageView iv_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        cxt = this;
        StatusBarUtils.setStatusBar(this);

        iv_img = (ImageView) findViewById(R.id.iv_img);

        setLeftBack();

        //获取公告id
        int id = getIntent().getIntExtra("id", 1);

        //各个控件
        final TextView txt_title = (TextView) findViewById(R.id.txt_title);
        final TextView txt_time = (TextView) findViewById(R.id.txt_addtime);
        final TextView txt_content = (TextView) findViewById(R.id.txt_content);

        //创建参数
        String params = "notification_detail?id=" + id + "&uid=" + AppConfig.getInstance().getUid();

        VolleyManager.RequestGet(StringUtils.url(params), "str_obj_note_detail", new VolleyInterface(cxt) {

            @Override
            public void onMySuccess(String result) {
                try {
                    JSONArray dataArray = new JSONArray(result);
                    // Only the first element is read; an empty array throws and goes to setFailed.
                    JSONObject item = (JSONObject) dataArray.get(0);
                    //公告标题
                    txt_title.setText(item.getString("title"));
                    //发布时间
                    String time = item.getString("send_time");
                    // Views filled before a missing required field stay filled even though
                    // setFailed is then called, because getString throws partway through.
                    if (!StringUtils.isEmpty(time))
                        txt_time.setText(StringUtils.TimeStampToDate(time, "发布时间：MM-dd HH:mm"));
                    //公告内容
                    txt_content.setText(item.getString("content"));
                    //加载图片
                    String photo = item.optString("photo");
                    //判断是否有图片字段(大图，小图都存在)
                    if (!photo.equals("")) {
                        // Kept in a StringBuilder so the thumbnail name can be formed by insertion
                        // after the original URL has been taken.
                        StringBuilder simple = new StringBuilder(photo);
                        // Computed before the insert, so it keeps the full-size name.
                        final String img_ori = StringUtils.urlNewImg(simple.toString());
                        // Inserts "s_" after the last slash, e.g. "up/a.jpg" becomes "up/s_a.jpg".
                        // With no slash, lastIndexOf returns -1 and the insert lands at 0, so
                        // "a.jpg" becomes "s_a.jpg".
                        simple.insert(simple.lastIndexOf("/") + 1, "s_");
                        if (!simple.toString().equals("")) {
                            // The placeholder drawable is shown while the thumbnail loads.
                            GlideUtils.loadImage(StringUtils.urlNewImg(simple.toString()), R.drawable.iv_reading_index, iv_img);
                            // The single image view is passed as the source view list for the
                            // viewer, matching the one-element URL array opened at index 0.
                            final List<View> imageViews = new ArrayList<View>();
                            imageViews.add(iv_img);
                            iv_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String[] imgs = new String[]{img_ori};
                                    ImageShowActivity.startImageActivity(NoteDetailActivity.this.cxt, imageViews, imgs, 0);
                                }
                            });
                        }
                    }
                    // Hides the loading state only after all fields and the image setup have
                    // finished without throwing.
                    NoteDetailActivity.this.dismiss();
                } catch (Exception e) {
                    NoteDetailActivity.this.setFailed();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network or server error shows the same failed state as a parse error.
                NoteDetailActivity.this.setFailed();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back uses finishwithAnim instead of the default finish.
        finishwithAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("公告详情", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("公告详情", this);
    }
}
