/*
 * Pairs a category id and name with the list of Person entries under it.
 */
package com.quadevio.aijiaxiaomei.data.entitys.chooise;

import java.util.List;

public class PersonDepart {
    public int categoryId;
    public String categoryName;
    public List<Person> user;
}
