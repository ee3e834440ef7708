// Stand-in for the JiGuang one-click-login SDK (JVerification), which no registry serves: events of
// the authorisation page. Written from the app's calls only.
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {

    /** cmd identifies the event (the app reads 6 = privacy box ticked, 7 = unticked). */
    public abstract void onEvent(int cmd, String msg);
}
