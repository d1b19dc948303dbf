/*
 * Lets the user leave a star rating, text and pictures about one record, then submits them to one
 * of three endpoints picked by the `type` extra. Tapping submit checks that there is text or an
 * image, builds `params` and `posttask`, and asks for confirmation. After confirmation the image
 * upload in the base class starts, and it calls `submitData2Server`, which attaches the uploaded
 * image descriptors and posts. On success it broadcasts update actions, refreshes any live task
 * screens for type 3, and closes.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerImgVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BasePicActivity2;
import com.quadevio.aijiaxiaomei.ui.base.adapter.PicImgAdapter;
import com.quadevio.aijiaxiaomei.ui.task.TaskCenterActivity;
import com.quadevio.aijiaxiaomei.ui.task.TaskChooseActivity;
import com.quadevio.aijiaxiaomei.ui.task.TaskUnApprActivity;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogHelper;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;
import com.quadevio.aijiaxiaomei.widget.view.ColoredRatingBar;

import java.util.List;
import java.util.Map;

public class ApprFeedBackActivity extends BasePicActivity2 {

    private Activity cxt;
    /**
     * Server id of the record being commented on; it is sent under a different key for each
     * endpoint.
     */
    private int id;
    /**
     * The value 3 selects the repair endpoint, 4 selects the reported-matter endpoint, and any
     * other value selects the appraisal endpoint.
     */
    private int type;
    private ColoredRatingBar ratingBar;
    private EditText content;
    private Button submit;
    /**
     * Built in `clickSubmit` and read in `submitData2Server`, so a submit tap must come first.
     */
    private Map<String, String> params;
    /**
     * Endpoint URL chosen in `clickSubmit` along with `params`.
     */
    private String posttask;
    private NoScrollGridView mGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarUtils.setStatusBar(this);
        setTitle("留言");
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cxt = this;
        Intent intent = getIntent();
        // Both extras default to 0 when absent; a type of 0 sets no hint and posts to the
        // appraisal endpoint.
        id = intent.getIntExtra("id", 0);
        type = intent.getIntExtra("type", 0);
        // Registers this activity with the app-wide activity manager.
        AppManager.getAppManager().addActivity(cxt);
        content = (EditText) findViewById(R.id.content);
        // 2: complaint, 3: repair, 4: reported matter
        switch (type) {
            case 2:
                content.setHint("关于本次投诉，有什么想说的！");
                break;
            case 3:
                content.setHint("关于本次报修，有什么想说的！");

                break;
            case 4:
                content.setHint("关于本次报事，有什么想说的！");
                break;
        }
        ratingBar = (ColoredRatingBar) findViewById(R.id.coloredRatingBar);
        mGridView = (NoScrollGridView) findViewById(R.id.gv_imgs);
        // `mImgAdapter` comes from the base class and backs the picture grid.
        mGridView.setAdapter(mImgAdapter);
        initViews();
    }

    @Override
    protected void postImgNoNetWork() {

    }

    @Override
    protected void submitData2Server(int imgtype, List<ServerImgVo> list) {
        // Uploaded image descriptors are serialized to JSON under `images`, and the local upload
        // files are deleted afterwards.
        if (list != null && list.size() > 0) {
            String images = GsonUtils.toJson(list);
            params.put("images", images);
            delUploadFile();
        }
        VolleyManager.RequestPost(posttask, "add_device", params, new VolleyInterface(ApprFeedBackActivity.this) {
            @Override
            public void onMySuccess(String result) {
                // Re-enabled in both callbacks, because the confirm handler disabled it before the
                // upload.
                submit.setClickable(true);
                // For repairs, any task screens that are still alive reload their lists of items
                // awaiting evaluation, reached through their static instances.
                if (type == 3) {
                    Utils.sendBroadcast(cxt, "apprdetail_update");
                    Utils.sendBroadcast(cxt, "taskdetail_update");
                    if (TaskUnApprActivity.instance != null) {
                        TaskUnApprActivity.instance.init();
                    }
                    if (TaskCenterActivity.instance != null) {
                        TaskCenterActivity.instance.getUnAppr();
                    }
                    if (TaskChooseActivity.instance != null) {
                        TaskChooseActivity.instance.getUnAppr();
                    }
                } else {
                    Utils.sendBroadcast(cxt, "apprdetail_update");
                }
                finish();
            }

            @Override
            public void onMyError(VolleyError error) {
                submit.setClickable(true);
                // Failures are only logged, so the screen stays open with the input intact for
                // another try.
                L.e(error.getMessage());
            }
        });
    }

    @Override
    protected PicImgAdapter.OnImgItemClickListener getType1ItemClickListener() {
        return new PicImgAdapter.OnImgItemClickListener() {
            @Override
            public void clickImgItem(int position, boolean isClick, View anchor) {
                // Routes picture taps to the base handler with image type 1 and this grid's
                // adapter.
                initClickImgListener(position, isClick, anchor, 1, mImgAdapter);
            }
        };
    }

    public void initViews() {
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                clickSubmit(v);
            }
        });
    }

    private void clickSubmit(final View v) {
        // A rating of -1 means no star was chosen, and each branch below treats it as absent.
        int ratingNum = ratingBar.getRating();
        long imgnum = getImgSize(mImageType);
        String contents = content.getText().toString();
        // Needs text or at least one picture; a rating alone does not pass.
        if (imgnum == 0 && StringUtils.isEmpty(contents)) {
            T.showShort("请输入内容或选择图片");
            return;
        }
        // A new map on every tap, so keys from an earlier attempt under another branch cannot leak
        // in.
        params = new ArrayMap<>();
        if (type == 3) {
            posttask = StringUtils.urlMigrate("repair/household/makeComment.do");
            params.put("repairTaskId", String.valueOf(id));
            params.put("userId", String.valueOf(AppConfig.getInstance().getUid()));
            params.put("content", StringUtils.isEmpty(contents) ? "" : contents);// 留言的内容
            if (ratingNum != -1) {
                params.put("star", "" + ratingNum);
            }
        } else if (type == 4) {
            posttask = StringUtils.urlMigrate("postThing/msg.do");
            params.put("postThingLogId", String.valueOf(id));
            params.put("content", StringUtils.isEmpty(contents) ? "" : contents);// 留言的内容
        } else {
            posttask = StringUtils.urlMigrate("appraisal/makeCommentV2.do");
            params.put("appraisalId", String.valueOf(id));// 留言的id
            // `rate` is always present: it is an empty string when unrated, and the lines below
            // rewrite it with the same value when rated. For example, 4 stars gives `"4"`, and -1
            // gives `""`.
            params.put("rate", (-1 == ratingNum) ? "" : String.valueOf(ratingNum));// 评分
            params.put("comment", StringUtils.isEmpty(contents) ? "" : contents);// 留言的内容
            if (ratingNum != -1) {
                params.put("rate", "" + ratingNum);
            }
        }
        DialogHelper.DialogButtonListener dialogcallback = new DialogHelper.DialogButtonListener() {
            @Override
            public void clickConfirm(Dialog dialog) {
                // With no locally compressed pictures the upload starts at once; otherwise it
                // waits until compression has succeeded.
                long localDensitySize = getLocalDensityImgSize();
                if (localDensitySize == 0) {
                    // Disabled so repeated taps cannot start a second upload; the post callbacks
                    // turn it back on.
                    v.setClickable(false);
                    postImage2Server();
                } else {
                    boolean success = getDensitySuccess(mImageType);
                    if (success) {
                        v.setClickable(false);
                        postImage2Server();
                    } else {
                        // Compression has not finished, so nothing is sent and the button stays
                        // usable.
                        showError("图片压缩未完成");
                        v.setClickable(true);
                    }
                }
                // The dialog closes whichever branch ran.
                dialog.dismiss();
            }

            @Override
            public void clickCancel(Dialog dialog) {
                v.setClickable(true);
                dialog.dismiss();
            }
        };
        DialogHelper.showDialog(cxt, "确认提交?", "取消", "确定", dialogcallback);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, without a confirmation prompt.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is used in `onResume` and `onPause`, so the analytics session opens
        // and closes as a pair.
        UMengUtils.setUMengActNameResume("留言并评价", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("留言并评价", this);
    }
}
