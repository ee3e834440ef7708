// Stand-in for the Baidu OCR Android SDK, which no registry serves: the token initAccessToken hands
// out. Written from the app's calls only.
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
