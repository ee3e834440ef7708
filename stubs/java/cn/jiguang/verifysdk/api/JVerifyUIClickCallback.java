// Stand-in for the JiGuang one-click-login SDK (JVerification), which no registry serves: click
// callback of a custom view on the authorisation page. Written from the app's calls only.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {

    void onClicked(Context context, View view);
}
