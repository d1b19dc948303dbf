/*
 * List row model with two layouts, chosen by type as ITEM or SECTION. Each constructor fills only
 * the fields its layout needs. toString returns text, so a row built by the two-int constructor
 * prints null.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

public class Bag {

    public final static int ITEM = 0;
    public final static int SECTION = 1;

    public boolean enable;
    public int t_type;
    public int status;
    public Long time, update_time;
    public String text;
    public int type;
    public int id;

    public Bag(int type, int t_type, boolean enable) {
        this.type = type;
        this.t_type = t_type;
        // A t_type of 1 gets the first label, and any other value gets the second.
        this.text = t_type == 1 ? "待签收" : "待取件";
        this.enable = enable;
    }

    public Bag(int type, int id, String text, Long time, Long update_time, int status) {//ITEM
        this.id = id;
        this.type = type;
        this.text = text;
        this.time = time;
        this.update_time = update_time;
        this.status = status;
    }

    public Bag(int type, int id) {   //SECTION
        this.type = type;
        this.id = id;
    }

    @Override
    public String toString() {
        return text;
    }
}
