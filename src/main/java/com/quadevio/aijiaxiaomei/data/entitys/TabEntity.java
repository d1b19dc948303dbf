/*
 * Tab descriptor with a name, a numeric id and an unread flag. isHasNoRead reports whether the tab
 * has unread items and is false until set.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

public class TabEntity {
    private String name;
    private boolean hasNoRead;
    private int id;

    public void setName(String name) {
        this.name = name;
    }

    public void setHasNoRead(boolean hasNoRead) {
        this.hasNoRead = hasNoRead;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isHasNoRead() {
        return hasNoRead;
    }

    public int getId() {
        return id;
    }
}
