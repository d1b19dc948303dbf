package com.quadevio.aijiaxiaomei.ui.photocropper;

/**
 * 聊天页 (ChatActivity, ChatWithNeibActivity) 的基类: 发图用的取图/拍照回调、等待框与上传都在 BasePhotoCropActivity 里
 */
public class BasePhotoChatActivity extends BasePhotoCropActivity {
}
