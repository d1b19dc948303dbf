/*
 * Carries a payment's owed amount, the charged object's type, value and text, and a list of
 * per-subject entries, and can be written to and rebuilt from a Parcel. writeToParcel and the
 * Parcel constructor must use the same field order, and CREATOR is the static hook Android uses to
 * rebuild instances and arrays.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChargePayResultBean implements Parcelable {
    private String oweAmount;
    private String chargeObjectType;
    private String chargeObjectValue;
    private String chargeObjectText;
    private List<ConfirmToPaySubjectXObjectDTO> subjectXObjectList;


    /**
     * Reads fields back in exactly the order writeToParcel wrote them: four strings, then the
     * typed list; reordering either side without the other shifts every later value into the wrong
     * field.
     */
    protected ChargePayResultBean(Parcel in) {
        oweAmount = in.readString();
        chargeObjectType = in.readString();
        chargeObjectValue = in.readString();
        chargeObjectText = in.readString();
        // Rebuilds each element through ConfirmToPaySubjectXObjectDTO.CREATOR; a null list written
        // by writeTypedList comes back as null rather than empty.
        subjectXObjectList = in.createTypedArrayList(ConfirmToPaySubjectXObjectDTO.CREATOR);
    }

    public static final Creator<ChargePayResultBean> CREATOR = new Creator<ChargePayResultBean>() {
        @Override
        public ChargePayResultBean createFromParcel(Parcel in) {
            return new ChargePayResultBean(in);
        }

        @Override
        public ChargePayResultBean[] newArray(int size) {
            return new ChargePayResultBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(oweAmount);
        parcel.writeString(chargeObjectType);
        parcel.writeString(chargeObjectValue);
        parcel.writeString(chargeObjectText);
        // Each element is written by its own writeToParcel, so the element class's field order
        // must also match its own reader.
        parcel.writeTypedList(subjectXObjectList);
    }

    public String getOweAmount() {
        return oweAmount;
    }

    public void setOweAmount(String oweAmount) {
        this.oweAmount = oweAmount;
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

    public List<ConfirmToPaySubjectXObjectDTO> getSubjectXObjectList() {
        return subjectXObjectList;
    }

    public void setSubjectXObjectList(List<ConfirmToPaySubjectXObjectDTO> subjectXObjectList) {
        this.subjectXObjectList = subjectXObjectList;
    }
}
