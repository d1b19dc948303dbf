/*
 * Profile fields as plain getters. Nothing in the class assigns the fields, so each getter returns
 * null until the fields are filled from outside.
 */
package com.quadevio.aijiaxiaomei.ui.mine.bean;

/**
 * @describe: 个人资料 (老接口 user 返回数组的元素): 头像路径, 昵称, 手机号, 真实姓名
 */
public class MySelf {

    private String avtar;
    private String nick;
    private String mobile;
    private String name;

    public String getAvtar() {
        return avtar;
    }

    public String getNick() {
        return nick;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
