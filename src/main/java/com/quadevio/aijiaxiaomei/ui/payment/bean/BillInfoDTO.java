/*
 * A bill unit that can be passed in an Intent or Bundle as a Parcelable. writeToParcel writes a
 * presence flag and id, then title, payAmount and selected; the Parcel constructor reads them back
 * in that order, and CREATOR is the hook Android calls to rebuild it.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个待缴单元 (账单): toPayUnitList 的元素。选中的单元原样放回 jsonParam 提交给服务器,
 * 也随 ChargePayResultBean 以 Parcelable 传给确认缴费页面。
 */
public class BillInfoDTO implements Parcelable {

    /**
     * An Integer that may be null, which is why the parcel needs a flag byte before the id.
     */
    private Integer id;
    private String title;
    private String payAmount;
    /**
     * The selection state travels with the parcel, so the receiving screen sees which units were
     * chosen.
     */
    private boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 读取顺序必须与 writeToParcel 写入顺序一致: 标志位和 id, title, payAmount, selected
     */
    protected BillInfoDTO(Parcel in) {
        // Flag 0 means the id was null. For example, id 5 is written as byte 1 then int 5, while a
        // null id is written as byte 0 with no int after it.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        title = in.readString();
        payAmount = in.readString();
        // Any non-zero byte reads back as true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(title);
        dest.writeString(payAmount);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<BillInfoDTO> CREATOR = new Creator<BillInfoDTO>() {
        @Override
        public BillInfoDTO createFromParcel(Parcel in) {
            return new BillInfoDTO(in);
        }

        @Override
        public BillInfoDTO[] newArray(int size) {
            return new BillInfoDTO[size];
        }
    };
}
