// Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: one pushed message. Written
// from the app's calls only (its getters).
package com.xiaomi.mipush.sdk;

/**
 * Carries only these four values, while MiPush's MiPushMessage also has a message id, title,
 * description and extras.
 */
public class MiPushMessage {

    private final String content;
    private final String topic;
    private final String alias;
    private final String userAccount;

    public MiPushMessage(String content, String topic, String alias, String userAccount) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.userAccount = userAccount;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }
}
