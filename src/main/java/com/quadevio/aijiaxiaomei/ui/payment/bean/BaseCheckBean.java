/*
 * Shared base for checkable list entries: it holds four boolean flags plus an integer type and id,
 * each behind a plain getter and setter, and the title, more, estate and fee beans in this package
 * extend it to inherit that state.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

public class BaseCheckBean {

    /**
     * Values meant for itemType; because a new instance's itemType defaults to 0, an entry whose
     * type is never set reads as TYPE_TITLE.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_MORE = 2;
    private boolean isAdvanced;
    private boolean isMore;
    private boolean isShowMore;
    private boolean isChecked;
    private int itemType;
    private int itemId;

    public boolean isAdvanced() {
        return isAdvanced;
    }

    public void setAdvanced(boolean advanced) {
        isAdvanced = advanced;
    }



    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isShowMore() {
        return isShowMore;
    }

    public void setShowMore(boolean showMore) {
        isShowMore = showMore;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
