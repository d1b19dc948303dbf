/*
 * Pairs a subject id with its list of units to pay, the element type of PayParamBean's subject
 * list; it is a plain holder without Parcelable support, unlike ConfirmToPaySubjectXObjectDTO.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

public class PropertyChargeSubjectXObjectParam {
    private Integer subjectId;
    private List<BillInfoDTO> toPayUnitList;

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public List<BillInfoDTO> getToPayUnitList() {
        return toPayUnitList;
    }

    public void setToPayUnitList(List<BillInfoDTO> toPayUnitList) {
        this.toPayUnitList = toPayUnitList;
    }


}
