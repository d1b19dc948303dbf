/*
 * Runs a paged chat with one other user. Each resume reloads the first page from the chat list
 * endpoint, unless the user is returning from an image viewer or the cropper; the page is reversed
 * and bound to the ListView, and the list scrolls to its end. Pulling down asks for the next page
 * number and puts that page above the messages already shown. Sending text posts to the add-chat
 * endpoint and appends a local row once the server accepts it. A cropped image is appended as a
 * local row and uploaded on a worker thread; the upload callback stores the returned file path in
 * img and signals the handler, which posts that path as an image message. The lists and adapter
 * fields are shared by all these callbacks, and the adapter is rebuilt whenever lists is replaced.
 */
package com.quadevio.aijiaxiaomei.ui.message;

import android.content.Context;
import android.content.Intent;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.message.ChatWithNeibEntity;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.FileUploadUtil;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.image.BrowseUtil;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.BasePhotoChatActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropHelper;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCircle;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCrop;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatWithNeibActivity extends BasePhotoChatActivity {
    /**
     * Static, so it outlives this activity; each new instance restores it into the refresh view,
     * and every pull-down stores the view's latest time back here.
     */
    public static long lastRefreshTime;
    @BindView(R.id.pts_list)
    ListView list;
    @BindView(R.id.etx_content)
    EditText etx_content;
    @BindView(R.id.btn_send)
    Button btn_send;
    @BindView(R.id.li_add)
    LinearLayout li_add;
    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    /**
     * Messages in display order, top to bottom. init() replaces it, a pull-down puts a new page in
     * front of it, and sending text or cropping a photo appends to it.
     */
    private ArrayList<ChatWithNeibEntity> lists;
    private chatAdapter adapter;
    /**
     * toId and fromId are used only as query parameters when fetching history; userId is sent as
     * the "toId" form field when posting, and as "uid" when opening NeibMsgActivity.
     */
    private int toId;
    private int fromId;
    private int userId;
    private String title;
    private String img;
    /**
     * Set from the server's hasNextPage on every load; while false, a pull-down sends no request.
     */
    private boolean mHasNextPage;
    /**
     * The page number the server last reported, not a local counter; the next pull-down asks for
     * this value plus one.
     */
    private int mCurrentPageNum = 1;
    /**
     * Message 2 arrives after an upload has stored its file path in img, and it posts that path as
     * an image message.
     */
    private MyHandler handler = new MyHandler(new HandlerInterface() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {   //上传图片
                postMessage(img);
            }
        }
    });
    /**
     * Replaced by a fresh instance on every ChooseImage() call; setUri() writes the chosen image's
     * uri into whichever instance is current.
     */
    private CropParams mCropParams = new CropParams(200);
    private ImageView rightImage;
    /**
     * Only a value of 1 shows the header's right-hand icon that opens NeibMsgActivity.
     */
    private int type;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        // The anonymous listeners and requests below use cxt as their Context, so it must be set
        // before the init methods run.
        cxt = this;
        // A missing extra leaves the id and type fields at 0 and title at null; no history is
        // loaded here, because onResume() calls init().
        if (null != getIntent()) {
            toId = getIntent().getIntExtra("toId", 0);
            fromId = getIntent().getIntExtra("fromId", 0);
            userId = getIntent().getIntExtra("userId", 0);
            title = getIntent().getStringExtra("title");
            type = getIntent().getIntExtra("type", 0);
        }
        // initTitle() needs title and type, so it must run after the extras are read.
        initTitle();
        initListView();
        initView();
    }

    /**
     * Wires the pull-to-refresh view to a GetDataInterface. Its refresh() fetches an older page
     * and merges it, and its loadmore() reloads the first page through init(). GetData gets the
     * flag true for a pull-down and false for a pull-up.
     */
    private void initListView() {
        GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // With no next page the request is skipped without any toast, and the refresh
                    // view is left for GetData to settle.
                    if (mHasNextPage) {
                        // Example: after init() reports pageNum 1, this asks for pageNum=2; if
                        // that response says pageNum 2, the following pull asks for 3.
                        final int nextPageNum = mCurrentPageNum + 1;
                        VolleyManager.RequestGet(StringUtils.urlMigrate("notice/chatList.do"
                                        + "?toId=" + toId + "&fromId=" + fromId + "&pageSize=" + "20" + "&pageNum=" + nextPageNum),
                                "get_chat_more", new VolleyInterface(cxt) {
                                    @Override
                                    public void onMySuccess(String result) {
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            if (StringUtils.isResponseOK(object.optString("code"))) {
                                                ChatWithNeibActivity.this.dismiss();
                                                JSONObject data = object.optJSONObject("data");
                                                mCurrentPageNum = data.optInt("pageNum");
                                                // Any value other than exactly 1, including a
                                                // missing key read as 0, counts as no further page.
                                                mHasNextPage = data.optInt("hasNextPage") == 1 ? true : false;
                                                JSONArray array = data.optJSONArray("data");
                                                Gson gson = new Gson();
                                                ArrayList<ChatWithNeibEntity> temp = gson.fromJson(array.toString(), new TypeToken<List<ChatWithNeibEntity>>() {
                                                }.getType());
                                                if (temp != null && temp.size() > 0) {
                                                    int length = temp.size();
                                                    // The page is reversed so it runs in the same order
                                                    // as lists, and the current messages are then
                                                    // appended after it, so older history ends up on
                                                    // top. Example: 20 shown plus 20 fetched gives 40,
                                                    // with the fetched ones at indexes 0 to 19.
                                                    Collections.reverse(temp);
                                                    temp.addAll(lists);
                                                    lists = temp;
                                                    // A new adapter is needed because lists now points
                                                    // at a different ArrayList from the one the old
                                                    // adapter holds.
                                                    adapter = new chatAdapter(cxt, lists);
                                                    list.setAdapter(adapter);
                                                    // Selecting index length brings the message that
                                                    // used to be first back into view. With 20 new rows
                                                    // it lands on row 20, so the old top message stays
                                                    // on screen instead of the view jumping.
                                                    list.setSelection(length);
                                                } else {
                                                    T.showShort("没有更多聊天记录");
                                                }
                                            }
                                        } catch (Exception e) {
                                            ChatWithNeibActivity.this.setFailed();
                                        }
                                    }

                                    @Override
                                    public void onMyError(VolleyError error) {
                                        ChatWithNeibActivity.this.setFailed();
                                        T.showShort("服务器开小差");
                                    }
                                }
                        );
                    }
                } else {
                    T.showShort("网络不给力");
                }
            }

            @Override
            public void loadmore() {
                init();
            }
        };
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoRefresh(false);
        // Both pull directions share the one getdata callback object and differ only in the
        // boolean given to GetData.
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new GetData(mRefreshView, true, getdata).execute();
                // Read right after execute() returns, so it holds whatever time the view reports
                // at that moment.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mRefreshView, false, getdata).execute();
            }
        });
        //点击关闭软件盘
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Utils.hideKeyBoard(cxt, v);
                }
                return false;
            }
        });
    }

    /**
     * Always loads page 1 with a page size of 20, replaces lists entirely and rebuilds the
     * adapter. Called from onResume() and from a pull-up, so local rows not yet returned by the
     * server are dropped.
     */
    public void init() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("notice/chatList.do"
                            + "?toId=" + toId + "&fromId=" + fromId + "&pageSize=" + "20" + "&pageNum=" + "1"),
                    "get_chat_list", new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (StringUtils.isResponseOK(object.optString("code"))) {
                                    ChatWithNeibActivity.this.dismiss();
                                    JSONObject data = object.optJSONObject("data");
                                    mCurrentPageNum = data.optInt("pageNum");
                                    mHasNextPage = data.optInt("hasNextPage") == 1 ? true : false;
                                    JSONArray array = data.optJSONArray("data");
                                    Gson gson = new Gson();
                                    // If the data array is missing, array.toString() throws and
                                    // the catch below reports failure; when Gson yields null, the
                                    // previous adapter and list stay bound.
                                    lists = gson.fromJson(array.toString(), new TypeToken<List<ChatWithNeibEntity>>() {
                                    }.getType());
                                    if (lists != null) {
                                        // Reversed so the last element is shown at the bottom next
                                        // to the input box, matching how the older-page merge
                                        // builds its list.
                                        Collections.reverse(lists);  //倒序处理
                                        adapter = new chatAdapter(cxt, lists);
                                        list.setAdapter(adapter);
                                        // Selecting the size, one past the last index, positions
                                        // the list at its end so the newest message is visible.
                                        list.setSelection(lists.size());
                                    }
                                }
                            } catch (Exception e) {
                                L.e("error", e.toString());
                                ChatWithNeibActivity.this.setFailed();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            ChatWithNeibActivity.this.setFailed();
                            T.showShort("服务器开小差");
                        }
                    }
            );
        } else {
            T.showShort("网络不给力");
        }
    }

    /**
     * Sets the header text and makes the left header button finish the activity; with type 1 the
     * right-hand icon also opens NeibMsgActivity for userId.
     */
    private void initTitle() {
        setTitle(title);
        findViewById(R.id.header_left).setOnClickListener(v -> {
            goBack();
        });
        if (type == 1) {
            rightImage = ((ImageView) findViewById(R.id.header_right_img));
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setBackgroundResource(R.drawable.ic_chat_with_neib_heard);
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intents = new Intent(cxt,
                            NeibMsgActivity.class);
                    intents.putExtra("uid", userId);
                    cxt.startActivity(intents);
                }
            });
        }
    }

    /**
     * Opened by a long press on either kind of text row, with that row's message text.
     */
    private void showCopyDialog(String content) {
        new DialogCircle(cxt, content, null).show();
    }

    /**
     * Only one of the add-image button and the send button is visible at a time: an empty input
     * shows the add button, and any typed character swaps in the send button.
     */
    private void initView() {
        li_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImage();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty uri tells postMessage() to send the typed text.
                postMessage("");
            }
        });
        etx_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    li_add.setVisibility(View.GONE);
                    btn_send.setVisibility(View.VISIBLE);
                } else {
                    btn_send.setVisibility(View.GONE);
                    li_add.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * An empty uri sends the typed text as type "1"; any other uri sends that uri as the message
     * with type "2". Example: uri "" and content "hi" posts type=1, msg=hi. If both are empty,
     * nothing is sent.
     */
    private void postMessage(String uri) {
        if (AppController.getInstance().isNetworkConnected()) {
            String content = etx_content.getText().toString();
            if (StringUtils.isEmpty(content) && StringUtils.isEmpty(uri)) {
                T.showShort("内容不能为空");
                return;
            }
            Map<String, String> map = new ArrayMap<>();
            // The recipient is userId, not the toId field that is used when fetching history.
            map.put("toId", "" + userId);
            map.put("type", StringUtils.isEmpty(uri) ? "1" : "2");
            map.put("msg", (StringUtils.isEmpty(uri) ? content : uri));
            // Made unclickable for the duration of the request so repeated taps don't post the
            // same text twice; both callbacks make it clickable again.
            btn_send.setClickable(false);
            VolleyManager.RequestPost(StringUtils.urlMigrate("notice/addChat.do"), "seng_message", map, new VolleyInterface(cxt, true) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (StringUtils.isResponseOK(object.optString("code"))) {
                            // Only text is appended here; for an image, onPhotoCropped() has
                            // already appended a type "3" row showing the local file.
                            if (StringUtils.isEmpty(uri)) {
                                etx_content.setText("");
                                ChatWithNeibEntity entity = new ChatWithNeibEntity();
                                entity.setMsg(content);
                                entity.setIsSelf(true);
                                // Type "1" with isSelf true makes the adapter render this as a
                                // right-hand text row.
                                entity.setType("1");
                                entity.setFromAvatar(AppConfig.getInstance().getHeadImg_url());
                                lists.add(entity);
                                adapter.notifyDataSetChanged();
                            }
                            list.setSelection(lists.size());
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
            T.showShort("网络不给力");
        }
    }

    /**
     * A new CropParams each time keeps the previous pick's uri from carrying over into the next
     * crop.
     */
    public void ChooseImage() {
        mCropParams = new CropParams(200);
        new DialogCrop(cxt, mCropParams, 2).show();
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void setUri(Uri uri) {
        mCropParams.uri = uri;
    }

    /**
     * Set when leaving for an image viewer or after a crop, so the next onResume() skips init();
     * otherwise the reload would replace lists and drop the local image row just added.
     */
    private boolean imgback = false; //查看大图标识

    @Override
    public void onPhotoCropped(Uri uri) {
        try {
            imgback = true;
            ChatWithNeibEntity entity = new ChatWithNeibEntity();
            entity.setMsg(uri.toString());
            entity.setIsSelf(true);
            entity.setType("3");
            entity.setFromAvatar(AppConfig.getInstance().getHeadImg_url());
            lists.add(entity);
            adapter.notifyDataSetChanged();
            list.setSelection(lists.size());
            // This local list of file paths hides the ListView field for the rest of the method,
            // so the Runnable gets the paths.
            final List<String> list = new ArrayList<String>();
            list.add(FileUtils.uriToFileApiQ(uri,this).getPath());
            ThreadUtil.executeMore(new Runnable() {
                @Override
                public void run() {
                    postMethod(list, StringUtils.getUploadImgURL());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the activity instance. The first entry of the "data" array in an OK response
     * supplies the file path; a non-OK response shows the server's "msg" text instead.
     */
    protected synchronized void postMethod(List<String> list, String url) {
        FileUploadUtil.uploadFile(url, "img", list, MediaType.parse("image/*"), new FileUploadUtil.ResponseCallback() {
            @Override
            public void response(String response) {
                try {
                    JSONObject jsontemp = new JSONObject(response);
                    boolean isOk = StringUtils.isResponseOK(jsontemp.optString("code"));
                    if (isOk) {
                        JSONArray jsonarr = jsontemp.optJSONArray("data");//图片数组
                        if (jsonarr != null && jsonarr.length() > 0) {
                            JSONObject temp = jsonarr.optJSONObject(0);
                            // Stored in a field so the handler callback can read it when it calls
                            // postMessage(img).
                            img = temp.optString("file");
                            // A local copy is checked because onDestroy() sets handler to null; a
                            // callback arriving after that sends nothing.
                            MyHandler h = handler;
                            if (h != null) {
                                h.sendEmptyMessage(2);
                            }
                        }
                    } else {
                        T.showShort(jsontemp.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                ChatWithNeibActivity.this.dismiss();
                // The toast is posted through runOnUiThread because this callback is not assumed
                // to run on the main thread.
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
        goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("私信聊天", this);
        if (imgback) {
            imgback = false;
        } else {
            init();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("私信聊天", this);
    }

    private void goBack() {
        finish();
    }

    /**
     * Caches the views of a text row and stores itself as the row's tag, which getView() uses to
     * tell a new row from a recycled one.
     */
    public final class TextHolder {
        private ImageView iv_head;
        private TextView content;
        private LinearLayout li_time;
        private LinearLayout li_content;
        private TextView time;
        private boolean isShow;

        public TextHolder(View v) {
            iv_head = (ImageView) v.findViewById(R.id.iv_head);
            content = (TextView) v.findViewById(R.id.tv_content);
            li_time = (LinearLayout) v.findViewById(R.id.li_time);
            li_content = (LinearLayout) v.findViewById(R.id.li_content);
            time = (TextView) v.findViewById(R.id.tv_time);
            isShow = false;
            v.setTag(this);
        }
    }

    /**
     * Same role as TextHolder for image rows; it is shared by received, sent and local image rows.
     */
    public final class ImgHolder {
        private ImageView iv_head;
        private ImageView img;
        private LinearLayout li_time;
        private TextView time;
        private boolean isShow;

        public ImgHolder(View v) {
            iv_head = (ImageView) v.findViewById(R.id.iv_head);
            img = (ImageView) v.findViewById(R.id.img);
            li_time = (LinearLayout) v.findViewById(R.id.li_time);
            time = (TextView) v.findViewById(R.id.tv_time);
            isShow = false;
            v.setTag(this);
        }
    }

    /**
     * Maps each message to one of five row kinds from its isSelf flag and its type string, and
     * binds text, avatar and image views for that kind.
     */
    private class chatAdapter extends BaseAdapter {
        private static final int TEXT_LEFT = 0;
        private static final int TEXT_RIGHT = 1;
        private static final int IMG_LEFT = 2;
        private static final int IMG_RIGHT = 3;
        private static final int IMG_LOCAL = 4;
        private LayoutInflater mInflater;
        private ArrayList<ChatWithNeibEntity> mdata;

        public int getCount() {
            return null == mdata ? 0 : mdata.size();
        }

        public chatAdapter(Context pContext, ArrayList<ChatWithNeibEntity> pdata) {
            mInflater = LayoutInflater.from(pContext);
            mdata = pdata;
        }

        @Override
        public Object getItem(int position) {
            try {
                return mdata.get(position);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * 0：收到的文本消息
         * 1：发出的文本消息
         * 2：收到的图片消息
         * 3：发出的图片消息
         * 4：发出的本地图片消息
         */
        @Override
        public int getItemViewType(int position) {
            // For your own messages, type 2 is a sent image, type 3 is a local image and anything
            // else is sent text. For others, type 2 is a received image and anything else is
            // received text. A non-numeric or missing type falls back to received text.
            try {
                ChatWithNeibEntity entity = mdata.get(position);
                boolean self = entity.isIsSelf();
                int type = Integer.parseInt(entity.getType());
                if (self) {
                    if (type == 2) {
                        return IMG_RIGHT;
                    } else if (type == 3) {
                        return IMG_LOCAL;
                    } else {
                        return TEXT_RIGHT;
                    }
                } else {
                    if (type == 2) {
                        return IMG_LEFT;
                    } else {
                        return TEXT_LEFT;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return TEXT_LEFT;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of row-kind constants, 0 to 4, because ListView only accepts
            // view types below this count.
            return 5;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            int viewType = getItemViewType(position);
            TextHolder textHolder = null;
            ImgHolder imgHolder = null;
            TextHolder textHolder2 = null;
            ImgHolder imgHolder2 = null;
            ImgHolder imgHolder3 = null;
            // ListView recycles a row only into a position of the same view type, so casting the
            // tag to the holder for viewType matches what was stored at inflation.
            if (null != convertView && null != convertView.getTag()) {
                if (viewType == TEXT_LEFT) {
                    textHolder = (TextHolder) convertView.getTag();
                } else if (viewType == TEXT_RIGHT) {
                    textHolder2 = (TextHolder) convertView.getTag();
                } else if (viewType == IMG_LEFT) {
                    imgHolder = (ImgHolder) convertView.getTag();
                } else if (viewType == IMG_RIGHT) {
                    imgHolder2 = (ImgHolder) convertView.getTag();
                } else if (viewType == IMG_LOCAL) {
                    imgHolder3 = (ImgHolder) convertView.getTag();
                }
            } else {
                if (viewType == TEXT_LEFT) {
                    convertView = mInflater.inflate(
                            R.layout.item_chat_left, null);
                    textHolder = new TextHolder(convertView);
                } else if (viewType == TEXT_RIGHT) {
                    convertView = mInflater.inflate(
                            R.layout.item_chat_right, null);
                    textHolder2 = new TextHolder(convertView);
                } else if (viewType == IMG_LEFT) {
                    convertView = mInflater.inflate(
                            R.layout.item_chat_left_img, null);
                    imgHolder = new ImgHolder(convertView);
                } else if (viewType == IMG_RIGHT) {
                    convertView = mInflater.inflate(
                            R.layout.item_chat_right_img, null);
                    imgHolder2 = new ImgHolder(convertView);
                } else if (viewType == IMG_LOCAL) {
                    // Local and server-sent images share one layout but keep separate view types,
                    // because they are bound differently below.
                    convertView = mInflater.inflate(
                            R.layout.item_chat_right_img, null);
                    imgHolder3 = new ImgHolder(convertView);
                }
            }

            // A failure while binding is logged and the row is returned as inflated or recycled,
            // possibly still showing an earlier message's content.
            try {
                ChatWithNeibEntity entity = mdata.get(position);
                final String content = entity.getMsg();

                if (viewType == TEXT_LEFT) {
                    textHolder.content.setText(content);
                    textHolder.li_content.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showCopyDialog(content);
                            // Returning false leaves the long press unconsumed after the copy
                            // dialog opens.
                            return false;
                        }
                    });
                    GlideUtils.loadImage(entity.getFromAvatar(), R.drawable.iv_reading, textHolder.iv_head);
                } else if (viewType == TEXT_RIGHT) {
                    textHolder2.content.setText(content);
                    textHolder2.li_content.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showCopyDialog(content);
                            return false;
                        }
                    });
                    GlideUtils.loadImage(entity.getFromAvatar(), R.drawable.iv_reading, textHolder2.iv_head);
                } else if (viewType == IMG_LEFT) {
                    GlideUtils.loadImage(content, R.drawable.iv_reading_index, imgHolder.img);
                    GlideUtils.loadImage(entity.getFromAvatar(), R.drawable.iv_reading, imgHolder.iv_head);
                    // The viewer gets this single ImageView and a one-element URL array, opened at
                    // index 0.
                    final List<ImageView> images = new ArrayList<ImageView>();
                    images.add(imgHolder.img);
                    imgHolder.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        String[] urls = {content};
                        ImageShowActivity.startImageActivity(ChatWithNeibActivity.this.cxt, images, urls, 0);
                            // Set so that returning from the viewer does not trigger a reload in
                            // onResume().
                            imgback = true;
                        }
                    });
                } else if (viewType == IMG_RIGHT) {
                    GlideUtils.loadImage(content, R.drawable.iv_reading_index, imgHolder2.img);
                    GlideUtils.loadImage(entity.getFromAvatar(), R.drawable.iv_reading, imgHolder2.iv_head);
                    final List<ImageView> images = new ArrayList<ImageView>();
                    images.add(imgHolder2.img);
                    imgHolder2.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        String[] urls = {content};
                        ImageShowActivity.startImageActivity(ChatWithNeibActivity.this.cxt, images, urls, 0);
                            imgback = true;
                        }
                    });
                } else if (viewType == IMG_LOCAL) {
                    // For local rows the message holds a content uri string, so the bitmap is
                    // decoded from it directly rather than loaded through GlideUtils.
                    final Uri uri = Uri.parse(entity.getMsg());
                    imgHolder3.img.setImageBitmap(CropHelper.decodeUriAsBitmap(cxt, uri));
                    imgHolder3.img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The uri is converted to a file path only when tapped, and that path
                            // is handed to the image browser.
                            String[] urls = {FileUtils.uriToFileApiQ(uri,cxt).getPath()};
                            BrowseUtil.imageBrower(ChatWithNeibActivity.this.cxt, urls, -1);
                            imgback = true;
                        }
                    });
                }
            } catch (Exception e) {
                L.e("error", e.toString());
            }
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {        
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
