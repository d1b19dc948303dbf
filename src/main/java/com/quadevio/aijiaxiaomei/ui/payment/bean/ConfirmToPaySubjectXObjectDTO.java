/*
 * Describes one subject to be paid: its id and name, the owed amount, the charged object's type,
 * value and text, a bill pay type and the list of units to pay. It is Parcelable, which lets it be
 * nested inside ChargePayResultBean's parcel, so the Parcel constructor and writeToParcel must
 * agree field by field on order and type.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConfirmToPaySubjectXObjectDTO implements Parcelable {

    /**
     * Boxed so it can be null; the parcel code therefore writes a presence byte ahead of it
     * instead of a bare int.
     */
    private Integer subjectId;
    private String subjectName;
    private String oweAmount;
    private String chargeObjectType;
    private String chargeObjectValue;
    private String chargeObjectText;
    private String billPayType;

    public String getBillPayType() {
        return billPayType;
    }

    public void setBillPayType(String billPayType) {
        this.billPayType = billPayType;
    }

    public List<BillInfoDTO> getToPayUnitList() {
        return toPayUnitList;
    }

    public void setToPayUnitList(List<BillInfoDTO> toPayUnitList) {
        this.toPayUnitList = toPayUnitList;
    }

    /**
     * Parcelled with writeTypedList and BillInfoDTO.CREATOR, so BillInfoDTO has to be Parcelable
     * for the round trip to work.
     */
    private List<BillInfoDTO> toPayUnitList;

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getChargeObjectType() {
        return chargeObjectType;
    }

    public void setChargeObjectType(String chargeObjectType) {
        this.chargeObjectType = chargeObjectType;
    }

    public String getChargeObjectValue() {
        return chargeObjectValue;
    }

    public void setChargeObjectValue(String chargeObjectValue) {
        this.chargeObjectValue = chargeObjectValue;
    }

    public String getChargeObjectText() {
        return chargeObjectText;
    }

    public void setChargeObjectText(String chargeObjectText) {
        this.chargeObjectText = chargeObjectText;
    }

    public String getOweAmount() {
        return oweAmount;
    }

    public void setOweAmount(String oweAmount) {
        this.oweAmount = oweAmount;
    }


    /**
     * Mirror of writeToParcel: presence byte and optional int, five strings, the typed list, then
     * billPayType last.
     */
    protected ConfirmToPaySubjectXObjectDTO(Parcel in) {
        // subjectId is preceded by a flag byte: 0 means null
        if (in.readByte() == 0) {
            subjectId = null;
        } else {
            subjectId = in.readInt();
        }
        subjectName = in.readString();
        chargeObjectType = in.readString();
        chargeObjectValue = in.readString();
        chargeObjectText = in.readString();
        oweAmount = in.readString();
        toPayUnitList = in.createTypedArrayList(BillInfoDTO.CREATOR);
        // Read last because writeToParcel writes it after the list; reading it any earlier would
        // take list bytes as a string.
        billPayType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: subjectId 12 writes byte 1 then int 12, while null writes only byte 0, so the
        // reader skips readInt and stays aligned.
        if (subjectId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(subjectId);
        }
        dest.writeString(subjectName);
        dest.writeString(chargeObjectType);
        dest.writeString(chargeObjectValue);
        dest.writeString(chargeObjectText);
        // oweAmount is written after the three chargeObject strings rather than in declaration
        // order, and the constructor reads it at that same point.
        dest.writeString(oweAmount);
        dest.writeTypedList(toPayUnitList);
        dest.writeString(billPayType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConfirmToPaySubjectXObjectDTO> CREATOR = new Creator<ConfirmToPaySubjectXObjectDTO>() {
        @Override
        public ConfirmToPaySubjectXObjectDTO createFromParcel(Parcel in) {
            return new ConfirmToPaySubjectXObjectDTO(in);
        }

        @Override
        public ConfirmToPaySubjectXObjectDTO[] newArray(int size) {
            return new ConfirmToPaySubjectXObjectDTO[size];
        }
    };
}
