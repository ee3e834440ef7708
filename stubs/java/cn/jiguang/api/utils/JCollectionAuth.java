// Stand-in for JiGuang's common core (JCore), which no registry serves: the privacy switch the app
// flips when the user accepts or refuses its agreement. It is only kept; no JiGuang SDK collects
// anything in this build. Written from the app's calls only.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    private static volatile boolean authorized;

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean auth) {
        authorized = auth;
    }
}
