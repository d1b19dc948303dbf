/*
 * Runs a customer-service chat screen: a list of message bubbles backed by one shared JSON array,
 * a text box, and an image picker whose cropped photos are uploaded and then sent as messages.
 * init loads the newest page and replaces the array, and a pull-down refresh puts older pages in
 * front of it while the server reports another page. Handler messages 1 and 3 append incoming text
 * and image entries, and message 2 sends the uploaded image's file name. Each entry's replyName
 * decides its side: an empty or missing name marks the user's own message, shown on the right.
 * onResume connects the socket manager with the handler and reloads the list unless imgback is
 * set; onPause closes the socket and onDestroy drops the handler.
 */
package com.quadevio.aijiaxiaomei.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.FileUploadUtil;
import com.quadevio.aijiaxiaomei.data.http.SocketManager;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.image.BrowseUtil;
import com.quadevio.aijiaxiaomei.ui.photocropper.BasePhotoChatActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropHelper;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCircle;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCrop;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on the photo-crop base activity through the overridden hooks getCropParams, setUri and
 * onPhotoCropped; cxt, dismiss and setFailed are inherited from it.
 */
public class ChatActivity extends BasePhotoChatActivity {

    private ListView list;
    private EditText etx_content;

    private Button btn_send;
    /**
     * Message entries for the screen, oldest first. The field is static, so it outlives one
     * activity instance. Every reassignment here is followed by a new chatAdapter, because the
     * adapter keeps its own reference to the array it was built with.
     */
    private static JSONArray data;
    /**
     * Static like data and rebuilt each time data is replaced. The handler and postMessage call
     * notifyDataSetChanged on whatever adapter is current.
     */
    private static chatAdapter adapter;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a chat screen exists.
     */
    public static ChatActivity instance;
    private XRefreshView mRefreshView;
    /**
     * Static, so the refresh header's last-refresh time carries over to the next instance through
     * restoreLastRefreshTime in onCreate.
     */
    public static long lastRefreshTime;
    /**
     * Passed to SocketManager on resume and pause. It is set to null in onDestroy, which
     * postMethod checks before posting message 2.
     */
    private MyHandler handler;
    /**
     * Replaced with fresh params each time ChooseImage opens the crop dialog. setUri writes into
     * whichever instance is current.
     */
    private CropParams mCropParams = new CropParams(200);
    /**
     * Page number of the oldest loaded page. init resets it to 1, and each successful load sets it
     * to the server's pageNum.
     */
    private int mCurrentPageNum = 1;
    /**
     * True only when the last response had hasNextPage equal to 1. It stays false until init
     * succeeds, so a pull-down refresh before then sends no request.
     */
    private boolean mHasNextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        StatusBarUtils.setStatusBar(this);
        cxt = this;
        instance = this;
        setTitle("客服");
        // The what codes are 1 for incoming text, 2 for an image whose upload finished, and 3 for
        // an incoming image. Any other code is ignored.
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            System.out.println("chat into");
                            JSONObject o = new JSONObject();
                            // A non-empty replyName makes getItemViewType treat the entry as the
                            // other side, so type 1 here renders as TEXT_LEFT.
                            o.put("replyName", "not null");
                            o.put("content", msg.obj);
                            o.put("type", 1);
                            // createAt holds whole seconds as a decimal string, the form
                            // isTimeShow parses when deciding whether to show a time bar.
                            o.put("createAt", "" + System.currentTimeMillis() / 1000);
                            data.put(o);
                            adapter.notifyDataSetChanged();
                            // Selecting the position just past the last entry scrolls toward the
                            // newest message.
                            list.setSelection(data.length());
                        } catch (Exception e) {
                            L.e("error", e.toString());
                        }
                        break;
                    case 2:// 图片上传完成后发送
                        // img was stored by postMethod just before message 2 was sent. postMessage
                        // still reads the text box, so any typed text goes out together with the
                        // image.
                        postMessage(img);
                        break;
                    case 3:
                        try {
                            System.out.println("chat into");
                            JSONObject o = new JSONObject();
                            o.put("replyName", "not null");
                            o.put("content", msg.obj);
                            // Type 2 with a non-empty replyName renders as IMG_LEFT, where content
                            // is loaded as an image URL.
                            o.put("type", 2);
                            o.put("createAt", "" + System.currentTimeMillis() / 1000);
                            data.put(o);
                            adapter.notifyDataSetChanged();
                            list.setSelection(data.length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        list = (ListView) findViewById(R.id.pts_list);
        mRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);
        findViewById(R.id.header_left).setOnClickListener(v -> goBack());
        etx_content = (EditText) findViewById(R.id.etx_content);
        // refresh fetches the page older than the oldest one shown and puts it in front of the
        // list. loadmore does nothing, since pull-up loading is disabled below.
        GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                if (AppController.getInstance().isNetworkConnected()) {
                    int pagesize = 20;
                    // When the server reported no further page, refresh sends no request.
                    if (mHasNextPage) {
                        // The next page is requested, and the page number only moves to the
                        // server's pageNum on success.
                        final int nextPageNum = mCurrentPageNum + 1;
                        final String url = StringUtils.urlMigrate("consulting/consultingPageData.do?householdId=" + AppController.uid + "&zoneId=" + AppController.zid
                                + "&pageSize=" + pagesize + "&pageNum=" + nextPageNum);
                        VolleyManager.RequestGet(url, "get_chat_more", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String response) {
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject(response);
                                    if (StringUtils.isResponseOK(obj.optString("code"))) {
                                        ChatActivity.this.dismiss();

                                        JSONObject o = obj.optJSONObject("data");
                                        // The server's pageNum becomes the current page, so the
                                        // next refresh asks for the page after it.
                                        mCurrentPageNum = o.optInt("pageNum");
                                        mHasNextPage = o.optInt("hasNextPage") == 1;
                                        JSONArray a = o.optJSONArray("data");
                                        if (a != null && a.length() > 0) {
                                            // Builds a new array with the fetched page first, then
                                            // the entries already shown. For example, 20 fetched
                                            // plus 15 shown gives 35 entries, with the fetched
                                            // ones at 0 to 19.
                                            JSONArray ar = new JSONArray();
                                            int length = a.length();
                                            for (int i = 0; i < length; i++) {
                                                // Elements must be JSON objects. Any other element
                                                // makes the cast throw, which the catch below turns
                                                // into setFailed.
                                                ar.put((JSONObject) a.get(i));
                                            }
                                            for (int i = 0; i < data.length(); i++) {
                                                ar.put((JSONObject) data.get(i));
                                            }
                                            data = ar;
                                            // A new adapter is needed because the old one still
                                            // points at the previous array.
                                            adapter = new chatAdapter(ChatActivity.this.cxt, data);
                                            list.setAdapter(adapter);
                                            // Selecting index length, 20 in the example, puts the
                                            // first previously shown entry at the top, so the view
                                            // does not jump to the oldest message.
                                            list.setSelection(length);
                                        } else {
                                            T.showShort("没有更多聊天记录");
                                        }
                                    } else {
                                        T.showShort(obj.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    // Any parse or cast failure marks the refresh as failed, and
                                    // the list stays unchanged.
                                    ChatActivity.this.setFailed();
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                ChatActivity.this.setFailed();
                                T.showShort("服务器开小差");
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }

            @Override
            public void loadmore() {

            }
        };

        // Only pull-down refresh is enabled, and it is used to page back through older messages.
        // Pull-up loading and auto refresh are turned off.
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(false);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setMoveFootWhenDisablePullLoadMore(false);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // GetData is given the refresh view and the getdata callback. The view's
                // last-refresh time is then saved to the static field for later instances.
                new GetData(mRefreshView, true, getdata).execute();
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }
        });

        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 隐藏键盘
                    Utils.hideKeyBoard(cxt, v);
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls after the
                // keyboard is hidden.
                return false;
            }
        });
        final LinearLayout li_add = (LinearLayout) findViewById(R.id.li_add);
        li_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImage();
            }
        });
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty image URL makes postMessage send only the typed text, as type 1.
                postMessage("");
            }
        });

        etx_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The send button appears only while there is text; otherwise the add-image button
                // takes its place.
                int size = s.length();
                if (size > 0) {
                    li_add.setVisibility(View.GONE);
                    btn_send.setVisibility(View.VISIBLE);
                } else {
                    btn_send.setVisibility(View.GONE);
                    li_add.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showCopyDialog(String content) {
        DialogCircle dialog = new DialogCircle(cxt, content, null);
        dialog.show();
    }

    /**
     * Sends the typed text and, when imgUrl is non-empty, an image as one question. Exactly one of
     * type "1" (text) or "2" (image) is chosen, based only on imgUrl.
     */
    private void postMessage(String imgUrl) {
        if (AppController.getInstance().isNetworkConnected()) {
            final String content = etx_content.getText().toString();
            // Nothing is sent when both the text and the image are empty. An image may go out with
            // empty text.
            if (StringUtils.isEmpty(content) && StringUtils.isEmpty(imgUrl)) {
                T.showShort("内容不能为空");
                return;
            }
            Map<String, String> params = new ArrayMap<>();
            params.put("zoneId", String.valueOf(AppController.zid));
            params.put("userName", AppConfig.getInstance().getName());
            params.put("content", content);
            params.put("img", StringUtils.isEmpty(imgUrl) ? "" : imgUrl);
            params.put("type", StringUtils.isEmpty(imgUrl) ? "1" : "2");
            params.put("householdId", String.valueOf(AppController.uid));
            params.put("householdName", AppConfig.getInstance().getName());

            // Disabled until a response arrives, so a second tap cannot send the same text twice.
            btn_send.setClickable(false);
            VolleyManager.RequestPost(StringUtils.urlMigrate("consulting/question.do"), "seng_message", params, new VolleyInterface(cxt, true) {
                @Override
                public void onMySuccess(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (StringUtils.isResponseOK(obj.optString("code"))) {
                            // notityTo runs only after the server accepts the message.
                            notityTo();
                            etx_content.setText("");
                            // Only text is appended locally. An image-only send adds nothing here,
                            // because onPhotoCropped already added a local entry for it. This
                            // entry has no replyName, so it shows on the right, and it has no
                            // createAt.
                            if (StringUtils.isNotEmpty(content)) {
                                JSONObject o = new JSONObject();
                                o.put("content", content);
                                data.put(o);
                                adapter.notifyDataSetChanged();
                            }
                            // Runs even when nothing was appended, so the list still scrolls to
                            // the end.
                            list.setSelection(data.length());
                        } else {
                            T.showShort(obj.optString("msg"));
                        }
                        btn_send.setClickable(true);
                    } catch (JSONException e) {
                        L.e(e.getMessage());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    btn_send.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });

        }
    }

    /**
     * Sends a GET to the post-office base URL after a message is accepted. The response data is
     * read but not used, and only failures or a lost connection produce a toast.
     */
    private void notityTo() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlPostOffice("workbench/callChat?");
            VolleyManager.RequestGet(url, "shou_zhi", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (StringUtils.isResponseOK(obj.optString("code"))) {
                            obj.optJSONObject("data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            T.showShort("网络不给力");
        }
    }

    /**
     * Server file name of the last uploaded image. postMethod writes it, and handler message 2
     * reads it.
     */
    private String img;

    /**
     * Fresh crop params replace the old ones before the dialog opens, so an earlier crop's
     * settings and URI are not reused.
     */
    public void ChooseImage() {
        mCropParams = new CropParams(200);
        new DialogCrop(cxt, mCropParams, 2).show();
    }

    /**
     * Set by a finished crop or by opening an image viewer. The next onResume clears it and skips
     * init, so the locally added image entry is not replaced by a reload.
     */
    private boolean imgback = false;

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void setUri(Uri newUri) {
        // Stores the URI in the current params; ChooseImage replaces those params, so a URI never
        // carries over to the next pick.
        mCropParams.uri = newUri;
    }

    /**
     * Shows the cropped photo at once as a local entry, then uploads it in the background. When
     * the upload succeeds, postMethod posts message 2, which sends the image as a message.
     */
    @Override
    public void onPhotoCropped(final Uri uri) {
        try {
            imgback = true;
            JSONObject o = new JSONObject();
            // getItemViewType reads replyName, not reply_name, so this entry has no replyName and
            // counts as the user's own. With type 3 it renders as IMG_LOCAL.
            o.put("reply_name", "");
            // The local URI string is stored as content. The IMG_LOCAL row decodes it into a
            // bitmap and resolves it to a file path when tapped.
            o.put("content", uri.toString());
            o.put("type", 3);
            o.put("createAt", "" + System.currentTimeMillis() / 1000);
            data.put(o);
            adapter.notifyDataSetChanged();
            list.setSelection(data.length());

            final List<String> tempFiles = new ArrayList<>();
            // The file path is resolved on the calling thread, so a failure here is caught below
            // and no upload starts. The entry added above stays in the list.
            tempFiles.add(FileUtils.uriToFileApiQ(uri, this).getPath());
            // The network upload runs off the calling thread through ThreadUtil.
            ThreadUtil.executeMore(new Runnable() {
                @Override
                public void run() {
                    postMethod(tempFiles, StringUtils.getUploadImgURL());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the newest page and replaces the whole list with it.
     */
    public void init() {
        // Reloads from page 1 and discards whatever the list held, including local image entries.
        if (AppController.getInstance().isNetworkConnected()) {
            // Resetting the page before the request makes later refreshes count from the newest
            // page.
            mCurrentPageNum = 1;
            final String url = StringUtils.urlMigrate("consulting/consultingPageData.do?householdId=" + AppController.uid
                    + "&pageSize=" + 20 + "&pageNum=" + mCurrentPageNum);
            VolleyManager.RequestGet(url, "get_chat_list", new VolleyInterface(
                    cxt) {
                @Override
                public void onMySuccess(String response) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                        if (StringUtils.isResponseOK(obj.optString("code"))) {
                            ChatActivity.this.dismiss();
                            JSONObject o = obj.optJSONObject("data");
                            mCurrentPageNum = o.optInt("pageNum");
                            mHasNextPage = o.optInt("hasNextPage") == 1;
                            // The server array replaces data directly. A missing array yields null
                            // here, which the else branch below replaces with an empty array.
                            data = o.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                adapter = new chatAdapter(ChatActivity.this.cxt, data);
                                list.setAdapter(adapter);
                                // Scrolls to the newest message at the end.
                                list.setSelection(data.length());
                            } else {
                                data = new JSONArray();
                                adapter = new chatAdapter(ChatActivity.this.cxt, data);
                                list.setAdapter(adapter);
                                // 如果第一次进来没有数据，进行初始化
                                Map<String, String> params1 = new ArrayMap<>();
                                params1.put("householdId", String.valueOf(AppController.uid));
                                params1.put("zoneId", String.valueOf(AppController.zid));
                                params1.put("householdName", AppConfig.getInstance().getName());
                                // The response is ignored; a failure only marks the screen as
                                // failed.
                                VolleyManager.RequestPost(StringUtils.urlMigrate("consulting/firstTalk.do"), "first",
                                        params1, new VolleyInterface(ChatActivity.this.cxt) {
                                            @Override
                                            public void onMySuccess(String response) {
                                            }

                                            @Override
                                            public void onMyError(VolleyError error) {
                                                ChatActivity.this.setFailed();
                                            }
                                        });

                            }
                        } else {
                            T.showShort(obj.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A missing data object or a bad response lands here and marks the screen
                        // as failed.
                        L.e("error", e.toString());
                        ChatActivity.this.setFailed();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    ChatActivity.this.setFailed();
                    T.showShort("服务器开小差");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }

    }

    /**
     * View references for a text row. isShow mirrors whether li_time is currently visible.
     */
    public final class TextHolder {
        private ImageView iv_head;
        private TextView content;
        // 时间标志
        private LinearLayout li_content, li_time;
        private TextView time;
        private boolean isShow;
    }

    /**
     * View references for an image row, used by IMG_LEFT, IMG_RIGHT and IMG_LOCAL alike. isShow
     * mirrors li_time's visibility.
     */
    public final class ImgHolder {
        private ImageView iv_head;
        private ImageView img;
        // 时间标志
        private LinearLayout li_time;
        private TextView time;
        private boolean isShow;
    }

    /**
     * Maps each JSON entry to one of five row layouts: text or image, on the left or the right,
     * plus a locally picked image drawn from its URI.
     */
    private class chatAdapter extends BaseAdapter {
        /**
         * The values 0 to 4 must stay below getViewTypeCount, which the ListView uses to recycle
         * rows per type.
         */
        private static final int TEXT_LEFT = 0;
        private static final int TEXT_RIGHT = 1;
        private static final int IMG_LEFT = 2;
        private static final int IMG_RIGHT = 3;
        private static final int IMG_LOCAL = 4;
        /**
         * Shadows the outer static data. It keeps the array given to the constructor, even after
         * the outer field is reassigned.
         */
        private JSONArray data = null;
        private LayoutInflater mInflater;

        public chatAdapter(Context context, JSONArray data) {
            this.mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        /**
         * Swaps the backing array without notifying the list.
         */
        public void setData(JSONArray d) {
            data = d;
        }

        @Override
        public int getCount() {
            // A null array counts as an empty list.
            return data == null ? 0 : data.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // An out-of-range position makes get throw, and the catch returns null.
                return data.get(position);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of type constants, 0 to 4.
            return 5;
        }

        /**
         * For example, an entry with replyName "" and type 2 gives IMG_RIGHT, while one with
         * replyName "not null" and type 3 gives TEXT_LEFT, because type 3 counts only for the
         * user's own entries.
         */
        @Override
        public int getItemViewType(int position) {
            int type;
            boolean self;
            try {
                JSONObject o = (JSONObject) data.get(position);
                String replyname = o.optString("replyName");
                type = o.optInt("type");
                // optString returns "" for a missing key, so an entry without replyName also
                // counts as the user's own.
                self = "".equals(replyname);
            } catch (Exception e) {
                e.printStackTrace();
                // An entry that cannot be read falls back to a left-hand text row.
                return TEXT_LEFT;
            }
            // 没有回复人名的是用户自己发的，显示在右侧
            if (self) {
                if (type == 2)
                    return IMG_RIGHT;// 图片
                else if (type == 3)
                    return IMG_LOCAL;
                else
                    return TEXT_RIGHT;// 文本
            } else {
                if (type == 2)// 图片
                    return IMG_LEFT;
                else
                    return TEXT_LEFT;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TextHolder holder = null;
            ImgHolder imgholder = null;
            ImgHolder rightImg = null;
            int type = getItemViewType(position);
            // A new row is inflated when there is nothing to recycle or the recycled view has no
            // holder tag.
            if (view == null || view.getTag() == null) {
                switch (type) {
                    case TEXT_LEFT:
                        holder = new TextHolder();
                        // The row is inflated without a parent, so the list sizes it.
                        view = mInflater.inflate(R.layout.item_chat_left, null);
                        holder.iv_head = (ImageView) view
                                .findViewById(R.id.iv_head);
                        holder.content = (TextView) view
                                .findViewById(R.id.tv_content);
                        holder.li_time = (LinearLayout) view.findViewById(R.id.li_time);
                        holder.li_content = (LinearLayout) view.findViewById(R.id.li_content);
                        holder.time = (TextView) view.findViewById(R.id.tv_time);
                        holder.isShow = false;
                        view.setTag(holder);
                        break;

                    case TEXT_RIGHT:
                        holder = new TextHolder();
                        view = mInflater.inflate(R.layout.item_chat_right, null);
                        holder.iv_head = (ImageView) view
                                .findViewById(R.id.iv_head);
                        holder.content = (TextView) view
                                .findViewById(R.id.tv_content);
                        holder.li_time = (LinearLayout) view.findViewById(R.id.li_time);
                        holder.li_content = (LinearLayout) view.findViewById(R.id.li_content);
                        holder.time = (TextView) view.findViewById(R.id.tv_time);
                        holder.isShow = false;
                        // The user's avatar is loaded only when the row is first inflated.
                        // Recycled right-hand rows keep the avatar already loaded.
                        GlideUtils.loadImage(AppConfig.getInstance().getHeadImg_url(), R.drawable.iv_reading_index,
                                holder.iv_head);
                        view.setTag(holder);
                        break;

                    case IMG_LEFT:// 客服发的
                        imgholder = new ImgHolder();
                        view = mInflater.inflate(R.layout.item_chat_left_img, null);
                        imgholder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
                        imgholder.img = (ImageView) view.findViewById(R.id.img);
                        imgholder.li_time = (LinearLayout) view.findViewById(R.id.li_time);
                        imgholder.time = (TextView) view.findViewById(R.id.tv_time);
                        imgholder.isShow = false;
                        view.setTag(imgholder);
                        break;

                    case IMG_RIGHT:// 用户自己发的
                        imgholder = new ImgHolder();
                        view = mInflater
                                .inflate(R.layout.item_chat_right_img, null);
                        imgholder.iv_head = (ImageView) view
                                .findViewById(R.id.iv_head);
                        imgholder.img = (ImageView) view.findViewById(R.id.img);
                        imgholder.li_time = (LinearLayout) view.findViewById(R.id.li_time);
                        imgholder.time = (TextView) view.findViewById(R.id.tv_time);
                        imgholder.isShow = false;
                        GlideUtils.loadImage(AppConfig.getInstance().getHeadImg_url(), R.drawable.iv_reading_index,
                                imgholder.iv_head);
                        view.setTag(imgholder);
                        break;

                    case IMG_LOCAL:// 本地图片
                        rightImg = new ImgHolder();
                        view = mInflater
                                .inflate(R.layout.item_chat_right_img, null);
                        rightImg.iv_head = (ImageView) view
                                .findViewById(R.id.iv_head);
                        rightImg.img = (ImageView) view.findViewById(R.id.img);
                        rightImg.li_time = (LinearLayout) view.findViewById(R.id.li_time);
                        rightImg.time = (TextView) view.findViewById(R.id.tv_time);
                        rightImg.isShow = false;
                        GlideUtils.loadImage(AppConfig.getInstance().getHeadImg_url(), R.drawable.iv_reading_index,
                                rightImg.iv_head);
                        view.setTag(rightImg);
                        break;

                    default:
                        break;
                }
            } else {// convertView !=null &&
                // convertView.getTag()!=null
                switch (type) {
                    case TEXT_LEFT:
                        holder = (TextHolder) view.getTag();
                        break;

                    case TEXT_RIGHT:
                        holder = (TextHolder) view.getTag();
                        break;
                    case IMG_LEFT:
                        imgholder = (ImgHolder) view.getTag();
                        break;
                    case IMG_RIGHT:
                        imgholder = (ImgHolder) view.getTag();
                        break;
                    case IMG_LOCAL:
                        // This case falls through to default, which only breaks.
                        rightImg = (ImgHolder) view.getTag();
                    default:
                        break;
                }
            }

            try {
                JSONObject o = (JSONObject) data.get(position);
                final String content = o.optString("content");
                String createAt = o.optString("createAt");
                String time = "";
                String last = "";
                // Parsed for every row but used only by IMG_LOCAL.
                final Uri uri = Uri.parse(o.optString("content"));
                if (!StringUtils.isEmpty(createAt)) {
                    time = StringUtils.getTime(createAt);
                }
                // The previous entry's createAt is what isTimeShow compares against. The first row
                // has no previous entry, so last stays empty.
                if (position > 0) {
                    JSONObject o2 = (JSONObject) data.get(position - 1);
                    last = o2.optString("createAt");
                }
                switch (type) {
                    case TEXT_LEFT:
                        holder.content.setText(content);
                        holder.li_content.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                showCopyDialog(content);
                                // Returning false leaves the long press unconsumed after the copy
                                // dialog is shown.
                                return false;
                            }
                        });
                        // The first row always shows a time bar. Later rows show one only when
                        // isTimeShow finds a large enough gap.
                        if (position == 0 || isTimeShow(createAt, last)) {
                            // isShow stops a recycled row from setting the same visibility again.
                            // It starts false for every new holder.
                            if (!holder.isShow) {
                                holder.li_time.setVisibility(View.VISIBLE);
                                holder.isShow = true;
                            }
                            // An entry without createAt, such as text appended by postMessage,
                            // gets an empty time string here.
                            holder.time.setText(time);
                        } else if (holder.isShow) {
                            holder.li_time.setVisibility(View.GONE);
                            holder.isShow = false;
                        }

                        break;

                    case TEXT_RIGHT:
                        holder.content.setText(content);
                        holder.li_content.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                showCopyDialog(content);
                                return false;
                            }
                        });
                        if (position == 0 || isTimeShow(createAt, last)) {
                            if (!holder.isShow) {
                                holder.li_time.setVisibility(View.VISIBLE);
                                holder.isShow = true;
                            }
                            holder.time.setText(time);
                        } else if (holder.isShow) {
                            holder.li_time.setVisibility(View.GONE);
                            holder.isShow = false;
                        }
                        break;

                    case IMG_LEFT:
                        // For IMG_LEFT and IMG_RIGHT, content holds the image URL.
                        final String img_url = o.optString("content");
                        GlideUtils.loadImage(img_url, R.drawable.iv_reading_index,
                                imgholder.img);
                        if (position == 0 || isTimeShow(createAt, last)) {
                            if (!imgholder.isShow) {
                                imgholder.li_time.setVisibility(View.VISIBLE);
                                imgholder.isShow = true;
                            }
                            imgholder.time.setText(time);
                        } else if (imgholder.isShow) {
                            imgholder.li_time.setVisibility(View.GONE);
                            imgholder.isShow = false;
                        }
                        final List<ImageView> imageViews = new ArrayList<ImageView>();
                        imageViews.add(imgholder.img);
                        imgholder.img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] urls = {img_url};
                                ImageShowActivity.startImageActivity(cxt, imageViews, urls, 0);
                                // Prevents the return from the image viewer from reloading the
                                // list in onResume.
                                imgback = true;
                            }
                        });
                        break;

                    case IMG_RIGHT:// 用户自己发的
                        final String img_url2 = o.optString("content");
                        GlideUtils.loadImage(img_url2, R.drawable.iv_reading_index,
                                imgholder.img);
                        if (position == 0 || isTimeShow(createAt, last)) {
                            if (!imgholder.isShow) {
                                imgholder.li_time.setVisibility(View.VISIBLE);
                                imgholder.isShow = true;
                            }
                            imgholder.time.setText(time);
                        } else if (imgholder.isShow) {
                            imgholder.li_time.setVisibility(View.GONE);
                            imgholder.isShow = false;
                        }
                        final List<ImageView> imageViews1 = new ArrayList<>();
                        imageViews1.add(imgholder.img);
                        imgholder.img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String[] urls = {img_url2};
                                ImageShowActivity.startImageActivity(cxt, imageViews1, urls, 0);
                                imgback = true;
                            }
                        });
                        break;
                    case IMG_LOCAL:
                        // The bitmap is decoded from the local URI every time the row is bound.
                        rightImg.img.setImageBitmap(CropHelper.decodeUriAsBitmap(cxt, uri));
                        if (position == 0 || isTimeShow(createAt, last)) {
                            if (!rightImg.isShow) {
                                rightImg.li_time.setVisibility(View.VISIBLE);
                                rightImg.isShow = true;
                            }
                            rightImg.time.setText(time);
                        } else if (rightImg.isShow) {
                            rightImg.li_time.setVisibility(View.GONE);
                            rightImg.isShow = false;
                        }
                        rightImg.img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The file path is resolved only when the row is tapped, from the
                                // same URI used for display.
                                String[] urls = {FileUtils.uriToFileApiQ(uri, cxt).getPath()};
                                BrowseUtil.imageBrower(cxt, urls, -1);
                                imgback = true;
                            }
                        });
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                // A failure part-way leaves the row partly bound with values from its previous
                // use.
                L.e("error", e.toString());
            }
            return view;
        }
    }

    /**
     * Both values are seconds. Integer division by 60 means a gap of 360 seconds gives 6 and shows
     * the time, while 359 seconds gives 5 and does not. A non-numeric value throws
     * NumberFormatException, which getView's catch absorbs.
     */
    private boolean isTimeShow(String time, String last) {
        return !StringUtils.isEmpty(time) && !StringUtils.isEmpty(last)
                && (Long.parseLong(time) - Long.parseLong(last)) / 60 > 5;
    }

    /**
     * Uploads the files under the form field "img". On success, the first returned file name is
     * stored in img and message 2 is posted so the handler sends it. Synchronized on the activity,
     * so overlapping uploads start one at a time.
     */
    protected synchronized void postMethod(final List<String> files, String url) {
        FileUploadUtil.uploadFile(url, "img", files, MediaType.parse("image/*"),
                new FileUploadUtil.ResponseCallback() {
                    @Override
                    public void response(String resp) {
                        try {
                            JSONObject obj = new JSONObject(resp);
                            if (StringUtils.isResponseOK(obj.optString("code"))) {

                                JSONArray a = obj.optJSONArray("data");
                                if (a != null && a.length() > 0) {
                                    JSONObject o = a.optJSONObject(0);
                                    // Only the first returned file is used, even when several were
                                    // uploaded.
                                    img = o.optString("file");
                                    // A local copy, because onDestroy may null the field. After
                                    // destroy, no message is posted.
                                    MyHandler h = handler;
                                    if (h != null) {
                                        h.sendEmptyMessage(2);
                                    }
                                }
                            } else {
                                T.showShort(obj.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        // The toast is posted to the UI thread because this callback may run
                        // elsewhere.
                        dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort("服务器开小差");
                            }
                        });

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes the activity through goBack.
        goBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("客服", this);
        // The socket is closed whenever the screen leaves the foreground and reopened in onResume.
        SocketManager.getInstance(handler).close(AppController.uid, cxt);
    }

    @Override
    protected void onResume() {
        UMengUtils.setUMengActNameResume("客服", this);
        super.onResume();
        // The handler is passed to the socket manager on every resume.
        SocketManager.getInstance(handler).connect(AppController.uid);
        // When imgback is set it is consumed once, so the following resume reloads as usual.
        if (imgback) {
            imgback = false;
        } else
            init();
    }

    private void goBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before the handler is nulled, so a queued message 1, 2 or 3
        // cannot touch the list after destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        instance = null;
    }
}
