/*
 * Generic page wrapper holding the page number, an int next-page flag, a count and the items of
 * type T.
 */
package com.quadevio.aijiaxiaomei.data.entitys.base;

import java.io.Serializable;
import java.util.List;

public class Page<T> implements Serializable {
    public int pageNum;// 当前页数
    public int hasNextPage;// 是否还有下一页
    public int count;
    public List<T> data;

    public Page(){}

    /**
     * count is not set here, so it stays 0.
     */
    public Page(int pageNum, int hasNextPage, List<T> data) {
        super();
        this.pageNum = pageNum;
        this.hasNextPage = hasNextPage;
        this.data = data;
    }

}
