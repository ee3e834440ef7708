/*
 * Keeps a static list of live activities that BaseActivity registers and unregisters, so that
 * finishAll can close them all at once.
 */
package com.smart.mdcardealer.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理：BaseActivity 创建时加入、销毁时移除，退出登录等场景一次关闭全部。
 */
public class ActivityCollector {

    /**
     * Holds strong references, so each add needs its matching remove in onDestroy.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes the first equal entry; an activity that is not in the list is ignored.
        activities.remove(activity);
    }

    /**
     * Finishes every collected activity that is not already finishing. The caller, if it is one of
     * them, is finished too; an activity started afterwards is not affected.
     */
    public static void finishAll() {
        // A copy, because finish() may lead to onDestroy and removeActivity while looping.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, because onDestroy of the finished activities may run later, and their
        // removeActivity calls then find nothing to remove.
        activities.clear();
    }
}
