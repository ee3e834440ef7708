// Stand-in for the Baidu OCR Android SDK, which no registry serves: the raw JSON answer of a general
// recognition (business licence, VIN). Written from the app's calls only.
package com.baidu.ocr.sdk.model;

public class OcrResponseResult {

    private final String jsonRes;

    public OcrResponseResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
