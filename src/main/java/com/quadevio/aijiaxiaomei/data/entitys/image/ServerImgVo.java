/*
 * Wraps one uploaded file name in the file field; the no-argument constructor leaves it null.
 */
package com.quadevio.aijiaxiaomei.data.entitys.image;

/**
 * @describe: 上传的时候只有一个文件名
 */

public class ServerImgVo {
    public String file;

    public ServerImgVo() {
    }

    public ServerImgVo(String file) {
        this.file = file;
    }
}
