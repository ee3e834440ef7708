// Stand-in for the Baidu OCR Android SDK, which no registry serves: the error an OCR call answers
// with. Written from the app's calls only (getErrorCode, plus Exception's getMessage/printStackTrace).
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
