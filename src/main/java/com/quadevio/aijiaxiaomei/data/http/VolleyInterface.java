/*
 * Adapter that a caller subclasses to receive the outcome of a Volley string request. The
 * constructor builds a Response.Listener that forwards to onMySuccess and an ErrorListener that
 * forwards to onMyError, and VolleyManager passes these two listeners to each request it builds.
 * Both constructors produce listeners that behave the same, and the flag argument is not read.
 */
package com.quadevio.aijiaxiaomei.data.http;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class VolleyInterface {

    private Response.Listener<String> listener;
    private Response.ErrorListener errorListener;

    private Context cxt;

    public VolleyInterface(Context context) {
        this.cxt = context;
        listener = responseListener();
        errorListener = errorListener();
    }
    public VolleyInterface(Context context,boolean flag){
        this.cxt=context;
        listener=responseListener();
        errorListener=errorListener2();
    }
    public Response.Listener<String> getListener(){
        return listener;
    }
    public Response.ErrorListener getErrorListener(){
        return errorListener;
    }
    public abstract void onMySuccess(String result);
    public abstract void onMyError(VolleyError error);


    /**
     * Assigns the field and also returns it, so the constructor's own assignment stores the same
     * object.
     */
    private Response.Listener<String> responseListener(){
        return listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onMySuccess(response);
            }
        };
    }

    private Response.ErrorListener errorListener(){
        return errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }

    private Response.ErrorListener errorListener2(){
        return errorListener= new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
