/*
 * Edits one profile field selected by the "type" extra and shows the current text from the "value"
 * extra. It posts the new text to post_url, which the "url" extra can replace, with the uid and
 * with type as the parameter key. Each type sets a title, a hint and a returnCode; returnCode
 * later becomes the activity result code so the caller knows which field changed. Saving starts
 * from the header button, from the IME Done action for single-line types, or from the Enter key
 * for "sig". On success setBack returns the text in the "value" extra and finishes.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.Map;

public class ModifyDetailActivity extends BaseActivity {
    private EditText editText;
    /**
     * type is also the POST parameter name for the edited value, so each case label doubles as a
     * server field key.
     */
    private String type, post_url = "modfiy_user_block";
    /**
     * Stays 0 when type matches no case. That 0 is then returned as the result code.
     */
    private int returnCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinfodetail);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        TextView title = (TextView) findViewById(R.id.header_title);
        editText = (EditText) findViewById(R.id.editText);
        setLeftBack();
        // A null type makes the String switch throw NullPointerException, and a null "value" makes
        // value.length() throw. Either is caught here, which skips wiring the watcher and the save
        // button.
        try {
            Intent intent = getIntent();
            type = intent.getStringExtra("type");
            String _url = intent.getStringExtra("url");
            if (_url != null)
                post_url = _url;
            switch (type) {
                case "name":
                    title.setText("更改名字");
                    returnCode = 1;
                    setEnterPost();
                    break;
                case "hoster":
                    title.setText("业主名字");
                    returnCode = 3;
                    setEnterPost();
                    break;
                case "re":
                    title.setText("关系");
                    returnCode = 4;
                    editText.setHint("例如：租户、儿子");
                    setEnterPost();
                    break;
                case "job":
                    title.setText("职业");
                    returnCode = 5;
                    editText.setHint("请输入职业");
                    setEnterPost();
                    break;
                // No setEnterPost, so the field stays multi-line and only the header button saves
                // it.
                case "tag":
                    title.setText("标签");
                    returnCode = 6;
                    editText.setHint("请输入感兴趣的类别");
                    break;
                case "sig":
                    title.setText("个性签名");
                    returnCode = 7;
                    editText.setHint("请输入个性签名");
                    // Uses a raw Enter key-down instead of an IME action. Returning true consumes
                    // the key, so no newline is inserted and the text is posted.
                    editText.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (KeyEvent.KEYCODE_ENTER == keyCode
                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                postDetail();
                                return true;
                            }
                            return false;
                        }
                    });
                    break;

                case "nick":
                    title.setText("昵称");
                    returnCode = 8;
                    editText.setHint("请输入昵称");
                    setEnterPost();
                    break;
                case "location":
                    title.setText("发生地点");
                    returnCode = 9;
                    editText.setHint("请输入地点");
                    setEnterPost();
                    break;
            }
            String value = intent.getStringExtra("value");
            editText.setText(value);
            editText.setSelection(value.length());
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    String str = editText.getText().toString();
                    // Setting the filtered text runs this watcher again, but that second pass
                    // finds str equal to its filtered form and stops. Moving the selection on
                    // every change keeps the cursor at the end.
                    String stringFilter = Utils.stringFilter(str);
                    if (!str.equals(stringFilter)) {
                        editText.setText(stringFilter);
                    }
                    editText.setSelection(editText.length());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            android.widget.TextView tvRight = (android.widget.TextView) findViewById(R.id.header_right);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText("保存");
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postDetail();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setEnterPost() {
        // Single-line mode gives the keyboard a Done action, which the listener below turns into a
        // save.
        editText.setSingleLine();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    postDetail();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 提交信息 返回上一层话
     */
    private void postDetail() {
        // Without a connection nothing is sent and a toast is shown on the UI thread.
        if (AppController.getInstance().isNetworkConnected()) {
            String result = editText.getText().toString();


            // Only the exact strings "" and "未知" are rejected; text is not trimmed, so
            // whitespace-only input is sent.
            if (result.equals("") || result.equals("未知")) {
                T.showShort("内容不能为空");

            } else {
                // When post_url is empty, for example from an empty "url" extra, the text is
                // returned to the caller without any request.
                if (StringUtils.isEmpty(post_url)) {
                    setBack();
                    return;
                }
                // Example: type "nick", uid 42 and text "Tom" give the parameters uid=42 and
                // nick=Tom.
                Map<String, String> params = new ArrayMap<>();
                params.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
                params.put(type, result);
                VolleyManager.RequestPost(StringUtils.url(post_url),
                        "modfiy", params,
                        new VolleyInterface(cxt, true) {
                            @Override
                            public void onMySuccess(String result) {
                                // Only for the nickname (returnCode 8), a response body exactly
                                // equal to {"status":0} keeps the screen open with a tip. Every
                                // other response returns the value.
                                if (returnCode == 8 && result.equals("{\"status\":0}")) {
                                    T.showShort(ModifyDetailActivity.this.getString(R.string.txt_nick_tip));
                                } else {
                                    setBack();
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                // On a request error the screen stays open, so the user can save
                                // again.
                                T.showShort("服务器开小差");
                                L.d("err=" + error.getMessage());
                            }

                        });
            }
        } else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });

    }

    private void setBack() {
        // Location edits (returnCode 9) skip the success toast; every other code shows it.
        if (returnCode != 9) {
            T.showShort("修改成功!");
        }
        Intent intent = new Intent();
        intent.putExtra("value", editText.getText().toString());
        // returnCode is used as the result code instead of RESULT_OK, so the caller tells fields
        // apart by the code and reads the text from "value".
        setResult(returnCode, intent);
        finishwithAnim();
    }
}
