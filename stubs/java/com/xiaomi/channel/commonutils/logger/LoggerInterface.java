// Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: the log sink an app can hand
// to it. Written from the app's calls only.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
