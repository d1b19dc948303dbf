/*
 * Process-wide singleton that holds registered activities in the order they were added. Pages add
 * and remove themselves, and callers either read or finish the most recently added one.
 */
package com.quadevio.aijiaxiaomei.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈: 登记打开的页面, 供对话框等关闭最上层页面或判断某页是否在最上层
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 最后登记的页面, 栈空时为 null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 关闭最后登记的页面
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            // The activity is popped before finish, so it is already out of the stack when a later
            // removeActivity for it finds nothing to remove. On an empty stack the method does
            // nothing.
            Activity activity = activityStack.pop();
            activity.finish();
        }
    }
}
