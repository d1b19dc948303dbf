/*
 * Holds one bag's detail record as private fields behind plain getters and setters, with no
 * validation or derived values. Its button list uses the nested Buttontab type, which pairs a name
 * with an int id. String fields that are never set stay null and int fields stay 0, so callers
 * must handle both.
 */
package com.quadevio.aijiaxiaomei.data.entitys.bag;

import java.util.List;

public class BagDetailEntity {

    private String arriveTime;

    /**
     * Returns the stored list itself, not a copy, so changes made through the result show up in
     * this object. It is null until setButtons is called.
     */
    public List<Buttontab> getButtons() {
        return buttons;
    }

    /**
     * Stores the reference as given; null and empty lists are both accepted.
     */
    public void setButtons(List<Buttontab> buttons) {
        this.buttons = buttons;
    }

    private List<Buttontab> buttons;

    private String ownerMobile;
    private String ownerName;
    private String statusStr;
    private String expressCompany;
    private String houseCode;
    private String expressNum;
    private String expressSize;
    private String expressMobile;
    /**
     * expressId and status are primitives, so a missing value reads as 0 and cannot be told apart
     * from a real 0.
     */
    private int expressId;
    private int status;

    private String expressUser;


    /**
     * This is a non-static inner class, so creating one in code needs an enclosing instance, as in
     * detail.new Buttontab(). It is a different type from BagEntity.Buttontab even though the
     * members match, so a list of one cannot be assigned to the other.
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


    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public void setHouseCode(String houseCode) {
        this.houseCode = houseCode;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
    }

    public void setExpressSize(String expressSize) {
        this.expressSize = expressSize;
    }

    public void setExpressMobile(String expressMobile) {
        this.expressMobile = expressMobile;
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

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public String getExpressCompany() {
        return expressCompany;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public String getExpressSize() {
        return expressSize;
    }

    public String getExpressMobile() {
        return expressMobile;
    }

    public int getExpressId() {
        return expressId;
    }

    public int getStatus() {
        return status;
    }

    public String getExpressUser() {
        return expressUser;
    }

    public void setExpressUser(String expressUser) {
        this.expressUser = expressUser;
    }

}
