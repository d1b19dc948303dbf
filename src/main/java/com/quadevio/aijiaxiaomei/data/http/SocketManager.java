/*
 * Keeps one shared chat WebSocket client and turns its incoming JSON messages into Android Handler
 * messages. getInstance creates the shared instance lazily and points it at the handler it is
 * given. connect opens the socket on a worker thread. close first asks the server over HTTP to
 * close the channel, and only when that request succeeds does it close the socket and clear the
 * connected flag. Incoming text flows from Chat.onMessage through socketInterface.dealMessage to
 * the current handler.
 */
package com.quadevio.aijiaxiaomei.data.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.avos.avoscloud.java_websocket.drafts.Draft;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;

import java.net.URI;

import org.json.JSONObject;

public class SocketManager {
    private SocketInterface socketInterface;
    private static SocketManager instance;
    /**
     * Stops connect from opening a second client. It is set after connectBlocking returns and
     * cleared in close's success callback.
     */
    private boolean connect=false;
    private Chat chatClient;
    private Handler handler;
    /**
     * Messages go to the handler of the latest getInstance call, the screen now open.
     */
    SocketManager(final Handler handler){
        this.handler = handler;
        socketInterface=new SocketInterface(){
            @Override
            public void dealMessage(String message) {
                try{
                    JSONObject jsonObject=new JSONObject(message);
                    String action=jsonObject.optString("action");
                    // A message whose action is "choose" is ignored.
                    if(action.equals("choose")){

                    }else {
                        int type=jsonObject.optInt("type");
                        String content=jsonObject.optString("content");
                        // Empty content marks an assignment message: its kefu and nick values are
                        // stored in AppConfig, and nothing is sent to the handler.
                        if(content.equals("")){
                            int kefu=jsonObject.optInt("kefu");
                            String nick=jsonObject.optString("nick");
                            AppConfig.getInstance().setKfInfo(kefu,nick);
                        }else{
                            Message msg=new Message();
                            // Type 1 maps to what=1, and every other type maps to what=3,
                            // including a missing type, for which optInt gives 0. The content text
                            // travels in obj.
                            if(type==1){
                                msg.what=1;
                            }else{
                                msg.what=3;
                            }
                            msg.obj=content;
                            SocketManager.this.handler.sendMessage(msg);
                        }
                        System.out.println("deal="+jsonObject.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }
    public static SocketManager getInstance(Handler handler){
        // Created lazily on the first call; each call hands the messages to its handler.
        if(instance==null){
            instance=new SocketManager(handler);
        }
        instance.handler=handler;
        return instance;
    }

    /**
     * Socket client that runs the superclass handling for each text message and then passes the
     * message to socketInterface.
     */
    class Chat extends TianluoSocketClient{
        public Chat(URI serverURI) {
            super(serverURI);
        }

        public Chat(URI serverURI, Draft protocolDraft) {
            super(serverURI, protocolDraft);
        }
        @Override
        public void onMessage(String message) {
            super.onMessage(message);
            socketInterface.dealMessage(message);
        }
    }
    public void connect(final int uid){
        ThreadUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!connect) {
                        // Builds the chat URL for the user's channel and uid, then replaces a
                        // leading http with ws, so an http base gives ws and an https base gives
                        // wss.
                        URI uri = new URI(StringUtils.urlChat("websocket?channel=user_" + uid + "&uid=" + uid).replaceFirst("^http", "ws"));
                        chatClient = new Chat(uri);
                        // Blocks the worker thread during the handshake. If it throws, the
                        // exception is printed and connect stays false, so a later call tries
                        // again.
                        chatClient.connectBlocking();
                        connect=true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
    public void close(int uid,Context context){
        try{
            // The status request goes to the server first. The socket is closed with code 101 only
            // on success, so after an error the socket stays open and connect stays true.
            VolleyManager.RequestGet(StringUtils.urlChat("status?channel=user_" + uid), "closesocket", new VolleyInterface(context) {
                @Override
                public void onMySuccess(String result) {
                    if(chatClient!=null) {
                        chatClient.closeConnection(101,"closeconnect");
                    }
                    connect=false;
                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
