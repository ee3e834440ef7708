// Stand-in for the Baidu OCR Android SDK, which no registry serves: how every OCR call answers.
// Written from the app's calls only.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
