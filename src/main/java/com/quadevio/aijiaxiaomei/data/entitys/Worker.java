/*
 * Serializable holder of a staff member or repair category. Both constructors always set id and
 * name; only the three-argument constructor sets the avatar.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

import java.io.Serializable;

/**
 * @describe: 工作人员 (或维修类别), 按部门放在 HqMap 里随 Bundle 传递, 所以要 Serializable
 */
public class Worker implements Serializable {

    private int id;
    private String name;
    /**
     * Null when the object is built with the two-argument constructor.
     */
    private String avtar;

    public Worker(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Worker(int id, String name, String avtar) {
        this.id = id;
        this.name = name;
        this.avtar = avtar;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvtar() {
        return avtar;
    }
}
