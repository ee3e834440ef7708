// Stand-in for the Baidu OCR Android SDK, which no registry serves. Recognition runs on Baidu's cloud,
// which cannot be had here: initAccessToken hands out a locally made token through onResult, and every
// recognition answers through onError, so the screens' own fallbacks (typing the values in, scanning
// again) run. Written from the app's calls only.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import java.io.File;
import java.util.UUID;

public class OCR {

    /** This stand-in's own error codes. */
    private static final int ERROR_NO_TOKEN = 1;
    private static final int ERROR_NO_IMAGE = 2;
    private static final int ERROR_SERVICE_UNAVAILABLE = 3;

    private static OCR instance;

    private AccessToken accessToken;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Makes a token (once; later calls get the same one) and answers with it. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        AccessToken token;
        synchronized (this) {
            if (accessToken == null) {
                accessToken = new AccessToken("local-" + UUID.randomUUID());
            }
            token = accessToken;
        }
        // Answers before initAccessToken returns, on the caller's thread; the SDK answers later,
        // once its network request for the token ends.
        listener.onResult(token);
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        // Answers through onError before returning, as every recognition here does; the SDK
        // answers later, once its cloud request ends.
        listener.onError(failure(params == null ? null : params.getImageFile()));
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        listener.onError(failure(params == null ? null : params.getImageFile()));
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        listener.onError(failure(params == null ? null : params.getImageFile()));
    }

    public void recognizeVincode(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        listener.onError(failure(params == null ? null : params.getImageFile()));
    }

    /** Why a recognition of this image fails: no token yet, no readable image, or no cloud service. */
    private synchronized OCRError failure(File image) {
        if (accessToken == null) {
            return new OCRError(ERROR_NO_TOKEN, "access token not initialised: call initAccessToken first");
        }
        if (image == null || !image.canRead()) {
            return new OCRError(ERROR_NO_IMAGE, "image file not readable: " + image);
        }
        return new OCRError(ERROR_SERVICE_UNAVAILABLE, "OCR recognition service is not available in this build");
    }
}
