// Stand-in for the LeanCloud SDK's bundled WebSocket class com.avos.avoscloud.java_websocket.drafts.Draft
// (not served). It is the served Java-WebSocket Draft under the bundled name, so a client given
// one hands it on to org.java_websocket.
package com.avos.avoscloud.java_websocket.drafts;

public abstract class Draft extends org.java_websocket.drafts.Draft {
}
