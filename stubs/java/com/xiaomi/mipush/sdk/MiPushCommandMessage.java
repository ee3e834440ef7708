// Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: the result of a command
// (register, set-alias, ...). Written from the app's calls only (its getters).
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /** 0 means the command succeeded. */
    public long getResultCode() {
        return resultCode;
    }
}
