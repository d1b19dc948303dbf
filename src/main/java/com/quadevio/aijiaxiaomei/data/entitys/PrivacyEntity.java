/*
 * Read-only holder for one privacy setting taken from a server response: the title, the current
 * choice and its options are only exposed through getters.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

import java.util.List;

/**
 * @describe: 隐私设置的一项 (security/current.do 的 data 数组元素)
 * text 是标题, value 是当前选中的文字, buttons 是可选项
 */
public class PrivacyEntity {

    private String text;
    private String value;
    private List<ButtonsEntity> buttons;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public List<ButtonsEntity> getButtons() {
        return buttons;
    }

    /**
     * 一个可选项: id 提交给 security/set.do, value 是显示的文字
     */
    public static class ButtonsEntity {
        /**
         * Boxed Integer, so a missing id stays null instead of 0.
         */
        private Integer id;
        private String value;

        public Integer getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
