// Stand-in for the JiGuang one-click-login SDK (JVerification), which no registry serves: the
// callback init answers. Written from the app's calls only.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {

    void onResult(int code, T result);
}
