/*
 * Supplies the title and tap action for DialogCircle's single-action constructor.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

public interface DialogChooseInterface {

    String getTitle();

    void comfirm();

}
