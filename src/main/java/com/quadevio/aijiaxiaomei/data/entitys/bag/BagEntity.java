/*
 * Holds the shorter per-bag record through plain getters and setters with no logic: arriveTime,
 * statusStr, status, expressNum, prefixNum, expressId and its own button list.
 */
package com.quadevio.aijiaxiaomei.data.entitys.bag;

import java.util.List;

public class BagEntity {

    private String arriveTime;
    private List<Buttontab> buttons;
    private String statusStr;
    private String expressNum;
    private String prefixNum;
    /**
     * Primitive ints default to 0 when never set, so 0 can mean either a missing value or a real
     * one.
     */
    private int expressId;
    private int status;

    /**
     * This type is separate from BagDetailEntity.Buttontab despite having identical members. As a
     * non-static inner class, it needs an enclosing BagEntity instance to be constructed in code.
     */
    public class Buttontab {
        private String buttonName;
        private int id;

        public String getButtonName() {
            return buttonName;
        }

        public void setButtonName(String buttonName) {
            this.buttonName = buttonName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }


    }


    /**
     * Returns the held reference, so callers share the same list and can change it.
     */
    public List<Buttontab> getButtons() {
        return buttons;
    }

    public void setButtons(List<Buttontab> buttons) {
        this.buttons = buttons;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }

    public void setPrefixNum(String prefixNum) {
        this.prefixNum = prefixNum;
    }

    public void setExpressId(int expressId) {
        this.expressId = expressId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public String getPrefixNum() {
        return prefixNum;
    }

    public int getExpressId() {
        return expressId;
    }

    public int getStatus() {
        return status;
    }
}
