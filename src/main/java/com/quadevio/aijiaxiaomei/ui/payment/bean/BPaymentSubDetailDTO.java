/*
 * Read-only data for one group in the payment detail, with the items nested below it. No setters
 * exist, so the fields are filled from outside the getters.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

/**
 * 缴费详情的一组分项: subject 收费项目, entity 对应的房产/车位, items 为该组的每一笔
 */
public class BPaymentSubDetailDTO {

    private String subject;
    private String entity;
    /**
     * Null when the server sends no items; BSubDetailItemDTOAdapter counts a null list as zero
     * rows.
     */
    private List<BSubDetailItemDTO> items;

    public String getSubject() {
        return subject;
    }

    public String getEntity() {
        return entity;
    }

    public List<BSubDetailItemDTO> getItems() {
        return items;
    }

    /**
     * 分项里的一笔: 名称 (如计费周期) 和金额
     */
    public static class BSubDetailItemDTO {
        private String title;
        /**
         * A string, formatted for display only when it is bound.
         */
        private String amount;

        public String getTitle() {
            return title;
        }

        public String getAmount() {
            return amount;
        }
    }
}
