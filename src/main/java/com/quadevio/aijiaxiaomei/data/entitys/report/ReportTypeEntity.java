/*
 * Read-only pair of a report type's value and its display text, both strings.
 */
package com.quadevio.aijiaxiaomei.data.entitys.report;

/**
 * @describe: 上报类型 (postThing/contentType.do 的 data 元素): value 作为 "type" extra, text 为显示的名称
 */
public class ReportTypeEntity {

    private String value;
    private String text;

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
