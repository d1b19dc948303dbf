// Stand-in for the LeanCloud SDK class com.avos.avoscloud.AVException (not served).
package com.avos.avoscloud;

public class AVException extends Exception {

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
