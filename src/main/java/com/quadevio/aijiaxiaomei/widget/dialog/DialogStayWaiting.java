/*
 * Builds the app's confirmation dialogs from the dialog_confirm layouts and, depending on the
 * constructor, wires the confirm button to post the shared data map through VolleyManager, open
 * the verification screen, or delete a post. Each constructor inflates a layout, sets the title,
 * attaches click listeners and positions the window. All but the verification constructor leave
 * the dialog hidden until show() is called. Submitting paths report back through DialogInterface,
 * calling comfirm with the parsed JSON and cancle from the cancel button. The three post overloads
 * share the data field and the stored activity, which their success handlers clear.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BasePicActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.register.RegMsgSecondActivityNew;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * 提交确认对话框
 */
public class DialogStayWaiting {
    /**
     * Activity that owns the dialog. show and hide check it with isFinishing, and error handlers
     * read resources from it. Success handlers set it to null once a response has been handled.
     */
    private Activity cxt;
    private Dialog dialog;
    /**
     * Callback target for comfirm and cancle. Only the constructors that take a DialogInterface
     * assign it.
     */
    private DialogInterface dialogInterface;
    /**
     * Title selector for the first constructor, expected to be 1 to 9.
     */
    private int type;
    private String postTask;
    /**
     * Form fields sent as the POST body. Constructors keep the caller's map reference and the post
     * methods read it when the request is made, so edits to that map before the click are sent.
     */
    public Map<String, String> data;


    /**
     * 按类型显示提交确认标题的对话框
     */
    public DialogStayWaiting(final Activity cxt, Map<String, String> params, String postTask, int type) {
        this.cxt = cxt;
        dialog = new Dialog(cxt, R.style.mask_dialog);
        this.data = params;
        this.postTask = postTask;
        this.type = type;
        // Inflated with a null parent, so the root's own layout params are replaced by the ones
        // passed to setContentView below.
        LinearLayout view = (LinearLayout) LayoutInflater.from(cxt).inflate(
                R.layout.dialog_confirm, null);

        TextView tv_cannel = (TextView) view.findViewById(R.id.win_cannel);
        TextView tv_title = (TextView) view.findViewById(R.id.win_title);
        tv_cannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Maps type to a fixed title, for example 3 gives the rating prompt. Any value outside 1
        // to 9 leaves the layout's default title text.
        if (this.type == 1) {
            tv_title.setText("确认提交您的表扬");
        } else if (this.type == 2) {
            tv_title.setText("确认提交您的投诉");
        } else if (this.type == 3) {
            tv_title.setText("确认提交您的评分");
        } else if (this.type == 4) {
            tv_title.setText("确认提交您的意见建议");
        } else if (this.type == 5) {
            tv_title.setText("确认提交您的咨询");
        } else if (this.type == 6) {
            tv_title.setText("确认提交您的报修");
        } else if (this.type == 7) {
            tv_title.setText("确认提交您的评价");
        } else if (this.type == 8) {
            tv_title.setText("确认维修已经完成");
        } else if (this.type == 9) {
            tv_title.setText("确认签收你的快递");
        }
        TextView tv_sure = (TextView) view.findViewById(R.id.win_sure);
        // Anchors the window to the bottom edge, centered horizontally. show() later stretches it
        // to full width.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);

    }

    /**
     * Plain notice dialog on the dialog_confirm_first layout. Both buttons only dismiss it. The
     * cast requires cxt to be an Activity, otherwise a ClassCastException is thrown here.
     */
    public DialogStayWaiting(Context cxt, String chargetxt) {
        this.cxt = (Activity) cxt;
        dialog = new Dialog(this.cxt, R.style.mask_dialog);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this.cxt).inflate(
                R.layout.dialog_confirm_first, null);
        TextView tv_cannel = (TextView) view.findViewById(R.id.win_cannel);
        TextView tv_title = (TextView) view.findViewById(R.id.win_title);
        tv_title.setText(chargetxt);
        // Hides the extra tv_more view so only the title and the two buttons remain.
        view.findViewById(R.id.tv_more).setVisibility(View.GONE);
        tv_cannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv_sure = (TextView) view.findViewById(R.id.win_sure);
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
    }

    /**
     * Posts data to url and shows the caller-supplied tip on success. v is the submit button that
     * the caller disabled, and this method is where it becomes clickable again.
     */
    public void post(final BasePicActivity cxt, String url, final View v, final String tip) {
        VolleyManager.RequestPost(url, "post", data, new VolleyInterface(this.cxt, true) {

            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt returns 0 when errcode is missing or not numeric. So a body like
                    // {"ok":1} counts as success, while {"errcode":40001} takes the failure
                    // branch.
                    if (json.optInt("errcode") == 0) {
                        // Runs AppManager's finishActivity before the tip and the comfirm
                        // callback, so the callback runs after that call.
                        AppManager.getAppManager().finishActivity();
                        T.showShort(tip);
                        dialogInterface.comfirm(json);
                    } else {
                        cxt.dismiss();
                        T.showShort("网络出错,稍后再试!");
                    }
                    // Reached only when the body parsed as JSON. If parsing throws, the button
                    // stays unclickable.
                    v.setClickable(true);
                } catch (Exception e) {
                    cxt.dismiss();
                    T.showShort("网络出错,稍后再试!");
                } finally {
                    cxt.dismiss();
                    DialogStayWaiting.this.cxt = null;
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                cxt.setFailed(DialogStayWaiting.this.cxt.getResources().getString(R.string.progress_post_fail));
                T.showShort("网络出错,请稍后再试!");
            }
        });

    }

    /**
     * Confirmation for screens that may carry picked images. On confirm it either hands off to the
     * activity's image upload or posts data directly, using type to pick the success message.
     */
    public DialogStayWaiting(final BasePicActivity cxt, final String titles, final String request_url, Map<String, String> params, final Button sure, DialogInterface dialogInterface, final int type) {
        this.cxt = cxt;
        this.dialogInterface = dialogInterface;
        this.data = params;
        dialog = new Dialog(this.cxt, R.style.mask_dialog);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this.cxt).inflate(
                R.layout.dialog_confirm, null);


        TextView tv_title = (TextView) view.findViewById(R.id.win_title);
        TextView tv_cannel = (TextView) view.findViewById(R.id.win_cannel);
        view.findViewById(R.id.tv_more).setVisibility(View.GONE);
        tv_title.setText(titles);
        // Cancel dismisses and notifies cancle. The dialogInterface argument must therefore be
        // non-null, or a tap here throws.
        tv_cannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogStayWaiting.this.dialogInterface.cancle();
            }
        });
        TextView tv_sure = (TextView) view.findViewById(R.id.win_sure);
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the activity is still cropping, the dialog stays open and the tap is
                // ignored, so the user can confirm again after cropping ends.
                if (cxt.isCrop) {
                    T.showShort("请等待片刻");
                    return;
                }
                // Order matters: the submit button is disabled first, then the wait indicator is
                // shown, then the cancel listener is attached to the progressDialog that
                // reShowWait is expected to have created. Cancelling the progress re-enables the
                // button.
                dialog.dismiss();
                sure.setClickable(false);
                cxt.reShowWait();
                cxt.progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(android.content.DialogInterface dialog) {
                        sure.setClickable(true);
                    }
                });
                // With at least one image held by BimHelper, the upload runs on a ThreadUtil
                // worker. The activity's postPicImg then drives the rest, and this class's post is
                // not called on that path.
                if (BimHelper.getInstance().getSize() > 0) {
                    ThreadUtil.executeMore(new Runnable() {
                        @Override
                        public void run() {
                            // Sets the activity's isSendHand flag before postPicImg starts, so the
                            // activity can tell the upload came from this confirm path.
                            cxt.isSendHand = true;
                            cxt.postPicImg();
                        }
                    });
                } else {
                    // No pending images, so the data map is posted right away and type chooses the
                    // toast text.
                    post(cxt, request_url, sure, type);
                }

            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
    }

    /**
     * Same flow as the tip overload, but the success message comes from type. Type 1 shows the
     * praise thanks, type 2 the complaint thanks, and any other type shows no message before
     * comfirm.
     */
    public void post(final BasePicActivity cxt, String url, final View v, final int type) {
        VolleyManager.RequestPost(url, "post", data, new VolleyInterface(this.cxt, true) {

            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing errcode reads as 0 and counts as success, for example an empty
                    // object {}.
                    if (json.optInt("errcode") == 0) {
                        AppManager.getAppManager().finishActivity();
                        if (type == 1) {
                            T.showShort("感谢您的表扬，我们会继续努力！");
                        } else if (type == 2) {
                            T.showShort("感谢您的投诉，我们会尽快处理！");
                        }
                        dialogInterface.comfirm(json);

                    } else {
                        cxt.dismiss();
                        T.showShort("网络出错,稍后再试!");
                    }
                    v.setClickable(true);
                } catch (Exception e) {
                    cxt.dismiss();
                    T.showShort("网络出错,稍后再试!");
                } finally {
                    // Always dismisses the activity's progress state and drops the stored
                    // activity, whatever the parse outcome.
                    cxt.dismiss();
                    DialogStayWaiting.this.cxt = null;
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                // Failure leaves v unclickable; the user can only recover through the progress
                // dialog's cancel listener.
                cxt.setFailed(DialogStayWaiting.this.cxt.getResources().getString(R.string.progress_post_fail));
                T.showShort("网络出错,请稍后再试!");
            }
        });

    }


    /**
     * Prompt asking the user to complete verification. The int argument only selects this overload
     * and is not read. Confirm opens RegMsgSecondActivityNew.
     */
    public DialogStayWaiting(final Activity cxt, int chargetxt) {
        this.cxt = cxt;

        dialog = new Dialog(this.cxt, R.style.mask_dialog);

        LinearLayout view = (LinearLayout) LayoutInflater.from(this.cxt).inflate(
                R.layout.dialog_confirm, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.li_confirm);
        // Padding values are raw pixels, 40 on the left and right, so the visual inset varies with
        // screen density.
        linearLayout.setPadding(40, 0, 40, 0);
        TextView tv_title = (TextView) view.findViewById(R.id.win_title);
        TextView tv_cannel = (TextView) view.findViewById(R.id.win_cannel);
        view.findViewById(R.id.tv_more).setVisibility(View.GONE);
        tv_title.setText("认证通过后才能使用哦~");
        tv_cannel.setText("以后再说");
        tv_cannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv_sure = (TextView) view.findViewById(R.id.win_sure);
        tv_sure.setText("去认证");
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Forwards the stored mobile and password values from AppConfig plus isFirst = 2,
                // so the target screen can prefill and pick its mode.
                Intent intent = new Intent(DialogStayWaiting.this.cxt, RegMsgSecondActivityNew.class);
                intent.putExtra("mobile", AppConfig.getInstance().getKeyValue("mobile"));
                intent.putExtra("pwd", AppConfig.getInstance().getKeyValue("password"));
                intent.putExtra("isFirst", 2);
                cxt.startActivity(intent);
            }
        });
        // Shown inside the constructor, before the content and width are applied. Calling show()
        // afterwards would reset the width to MATCH_PARENT.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
        WindowManager.LayoutParams params1 = dialog.getWindow().getAttributes();
        // Width is AppConfig's getAndroid_Width() minus 100, for example 1080 gives 980. It is set
        // after show so the window already exists.
        params1.width = AppConfig.getInstance().getAndroid_Width() - 100;
        dialog.getWindow().setAttributes(params1);
    }


    /**
     * Generic submit dialog. Confirm posts data to request_url passed through StringUtils.url,
     * while the other post paths use the URL as given, and the result is reported via comfirm.
     */
    public DialogStayWaiting(Activity cxt, String chargetxt, String request_url, Map<String, String> params, DialogInterface dialogInterface) {
        this.cxt = cxt;
        this.dialogInterface = dialogInterface;
        this.data = params;
        dialog = new Dialog(this.cxt, R.style.mask_dialog);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this.cxt).inflate(
                R.layout.dialog_confirm, null);
        TextView tv_title = (TextView) view.findViewById(R.id.win_title);
        TextView tv_cannel = (TextView) view.findViewById(R.id.win_cannel);
        view.findViewById(R.id.tv_more).setVisibility(View.GONE);
        tv_title.setText(chargetxt);
        tv_cannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogStayWaiting.this.dialogInterface.cancle();
            }
        });
        final TextView tv_sure = (TextView) view.findViewById(R.id.win_sure);
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the dialog's own confirm view, not a screen button, so a second tap
                // cannot start a second request.
                tv_sure.setClickable(false);
                dialog.dismiss();
                VolleyManager.RequestPost(StringUtils.url(request_url), "post", DialogStayWaiting.this.data, new VolleyInterface(DialogStayWaiting.this.cxt, true) {

                    @Override
                    public void onMySuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // errcode 0, or no errcode, runs finishActivity and then comfirm. A
                            // non-zero code or an unparseable body only shows the failure message.
                            if (json.optInt("errcode") == 0) {
                                AppManager.getAppManager().finishActivity();
                                dialogInterface.comfirm(json);
                            } else {
                                T.showShort("提交失败,稍后再试!");
                            }
                        } catch (Exception e) {
                            T.showShort("提交失败,稍后再试!");
                        } finally {
                            // The confirm view is re-enabled on every success-callback outcome and
                            // also in onMyError below.
                            tv_sure.setClickable(true);
                            DialogStayWaiting.this.cxt = null;
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        tv_sure.setClickable(true);
                        T.showShort("提交失败,请稍后再试!");
                    }
                });
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
    }

    /**
     * Variant for BaseProgressActivity. It uses reShow for the progress indicator and treats any
     * non-empty-array body as success, with no errcode check.
     */
    public DialogStayWaiting(BaseProgressActivity cxt, String titles, final String request_url, Map<String, String> params, final View sure, DialogInterface dialogInterface) {
        this.cxt = cxt;
        this.dialogInterface = dialogInterface;
        this.data = params;
        dialog = new Dialog(this.cxt, R.style.mask_dialog);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this.cxt).inflate(
                R.layout.dialog_confirm, null);

        TextView tv_title = (TextView) view.findViewById(R.id.win_title);
        TextView tv_cannel = (TextView) view.findViewById(R.id.win_cannel);
        view.findViewById(R.id.tv_more).setVisibility(View.GONE);
        tv_title.setText(titles);
        tv_cannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogStayWaiting.this.dialogInterface.cancle();
            }
        });
        TextView tv_sure = (TextView) view.findViewById(R.id.win_sure);
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the picture variants, the progress indicator and its cancel listener are
                // set up before this dialog is dismissed.
                sure.setClickable(false);
                cxt.reShow();
                cxt.progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(android.content.DialogInterface dialog) {
                        sure.setClickable(true);
                    }
                });
                dialog.dismiss();
                VolleyManager.RequestPost(request_url, "post", DialogStayWaiting.this.data, new VolleyInterface(DialogStayWaiting.this.cxt, true) {

                    @Override
                    public void onMySuccess(String result) {
                        try {
                            // A literal body of "[]" is treated as failure. Any other body must
                            // parse as a JSON object, otherwise the catch branch handles it.
                            if (!result.equals("[]")) {
                                JSONObject json = new JSONObject(result);
                                dialogInterface.comfirm(json);
                                // The screen's submit button is re-enabled only when comfirm
                                // returns normally.
                                sure.setClickable(true);
                            } else {
                                T.showShort("网络出错,稍后再试!");
                            }
                        } catch (Exception e) {
                            cxt.dismiss();
                            T.showShort("网络出错,稍后再试!");
                        } finally {
                            cxt.dismiss();
                            DialogStayWaiting.this.cxt = null;
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // Failure leaves the submit button disabled until the progress dialog is
                        // cancelled.
                        cxt.setFailed(DialogStayWaiting.this.cxt.getResources().getString(R.string.progress_post_fail));
                        T.showShort("网络出错,请稍后再试!");
                    }
                });
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
    }

    /**
     * Picture-capable variant without a type. Its direct-post branch uses the three-argument post,
     * which shows a generic success message.
     */
    public DialogStayWaiting(BasePicActivity cxt, String titles, final String request_url, Map<String, String> params, final View sure, DialogInterface dialogInterface) {
        this.cxt = cxt;
        this.dialogInterface = dialogInterface;
        this.data = params;
        dialog = new Dialog(this.cxt, R.style.mask_dialog);
        LinearLayout view = (LinearLayout) LayoutInflater.from(this.cxt).inflate(
                R.layout.dialog_confirm, null);

        TextView tv_title = (TextView) view.findViewById(R.id.win_title);
        TextView tv_cannel = (TextView) view.findViewById(R.id.win_cannel);
        view.findViewById(R.id.tv_more).setVisibility(View.GONE);
        tv_title.setText(titles);
        tv_cannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogStayWaiting.this.dialogInterface.cancle();
            }
        });
        TextView tv_sure = (TextView) view.findViewById(R.id.win_sure);
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during cropping is ignored and the dialog stays open.
                if (cxt.isCrop) {
                    T.showShort("请等待片刻");
                    return;
                }
                dialog.dismiss();
                sure.setClickable(false);
                cxt.reShowWait();
                cxt.progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(android.content.DialogInterface dialog) {
                        sure.setClickable(true);
                    }
                });

                // Upload and plain post are exclusive: pending images go through the activity's
                // postPicImg on a worker thread, otherwise post is called here.
                if (BimHelper.getInstance().getSize() > 0) {
                    ThreadUtil.executeMore(new Runnable() {
                        @Override
                        public void run() {
                            cxt.isSendHand = true;
                            cxt.postPicImg();
                        }
                    });

                } else {
                    post(cxt, request_url, sure);
                }
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
    }


    /**
     * Posts data and treats any response as success. The errcode field is not inspected.
     */
    public void post(final BasePicActivity cxt, String url, final View v) {
        VolleyManager.RequestPost(url, "post", data, new VolleyInterface(this.cxt, true) {
            @Override
            public void onMySuccess(String result) {
                try {
                    // Re-enabling, finishActivity and the success message all run before parsing,
                    // so they happen even when the body is not JSON and the catch branch then
                    // follows.
                    v.setClickable(true);
                    AppManager.getAppManager().finishActivity();
                    T.showShort("提交成功");
                    JSONObject json = new JSONObject(result);
                    // comfirm is reached only when the body parses as a JSON object.
                    dialogInterface.comfirm(json);
                } catch (Exception e) {
                    cxt.dismiss();
                    T.showShort("网络出错,稍后再试!");
                } finally {
                    cxt.dismiss();
                    DialogStayWaiting.this.cxt = null;
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Reports failure through the activity's setFailed with the progress_post_fail
                // string. The stored activity is still set here, because only success handlers
                // clear it.
                cxt.setFailed(DialogStayWaiting.this.cxt.getResources().getString(R.string.progress_post_fail));
                T.showShort("网络出错,请稍后再试!");
            }
        });
    }


    /**
     * Center-anchored confirmation for deleting a post by id. The status argument is not read.
     */
    public DialogStayWaiting(Activity cxt, final int id,int status) {
        this.cxt = cxt;
        dialog = new Dialog(this.cxt, R.style.mask_dialog);

        LinearLayout view = (LinearLayout) LayoutInflater.from(this.cxt).inflate(
                R.layout.dialog_confirm, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.li_confirm);
        linearLayout.setPadding(40, 0, 40, 0);
        TextView tv_title = (TextView) view.findViewById(R.id.win_title);
        TextView tv_cannel = (TextView) view.findViewById(R.id.win_cannel);
        view.findViewById(R.id.tv_more).setVisibility(View.GONE);
        tv_title.setText("确认删除帖子");
        tv_cannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv_sure = (TextView) view.findViewById(R.id.win_sure);
        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Builds the query from the current zone and the post id, for example id 42 gives
                // feed_delete?zone_id=<zid>&id=42, then passes it through StringUtils.url and tags
                // the request f_delete.
                VolleyManager.RequestGet(StringUtils.url("feed_delete?zone_id=" + AppController.zid + "&id=" + id), "f_delete", new VolleyInterface(cxt) {
                    @Override
                    public void onMySuccess(String result) {
                        // Any successful response counts as deleted, whatever its body.
                        T.showShort("删除成功");
                        // Posts the rx_bus_refresh_post_list event on RxBus so that any subscriber
                        // to it can refresh.
                        RxBus.getDefault().postEvent("rx_bus_refresh_post_list");
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                    }
                });
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(0, 0);
        WindowManager.LayoutParams params1 = dialog.getWindow().getAttributes();
        // Sets the width to getAndroid_Width() minus 50 before the dialog is shown. A later show()
        // call replaces it with MATCH_PARENT.
        params1.width = AppConfig.getInstance().getAndroid_Width() - 50;
        dialog.getWindow().setAttributes(params1);



    }


    /**
     * Shows the dialog only while the stored activity is not finishing, then widens the window to
     * MATCH_PARENT. Window attributes are applied after show so the decor exists. If the stored
     * activity has already been cleared, the resulting exception is caught and only printed.
     */
    public void show() {
        try {
            if (dialog != null && !cxt.isFinishing()) {
            	dialog.show();
            	WindowManager.LayoutParams params1 = dialog.getWindow().getAttributes();
    			params1.width = WindowManager.LayoutParams.MATCH_PARENT;
    			dialog.getWindow().setAttributes(params1);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dismisses under the same guard as show(). Any exception, including one from a cleared
	 * activity, is printed rather than rethrown.
	 */
	public void hide() {
		try {
			if(dialog!=null && !cxt.isFinishing()){
				dialog.dismiss();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
