/*
 * Category id and name with a selection flag that starts false.
 */
package com.quadevio.aijiaxiaomei.data.entitys.chooise;

public class DepartmentVO {
    public int categoryId;
    public String categoryName;
    public boolean isSelected=false;
}
