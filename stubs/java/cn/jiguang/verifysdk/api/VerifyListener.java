// Stand-in for the JiGuang one-click-login SDK (JVerification), which no registry serves: the
// listener loginAuth answers. Written from the app's calls only.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {

    /**
     * @param code     6000 means a login token was obtained (then content is the token); any other
     *                 code is a failure or a cancel, and content says why
     * @param content  the login token or the failure text
     * @param operator the mobile operator that answered, or null
     */
    void onResult(int code, String content, String operator);
}
