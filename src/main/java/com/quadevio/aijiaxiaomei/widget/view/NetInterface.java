/*
 * Declares two no-argument callbacks, success and fail, for implementers.
 */
package com.quadevio.aijiaxiaomei.widget.view;

public interface NetInterface {
    public void success();

    public void fail();
}
