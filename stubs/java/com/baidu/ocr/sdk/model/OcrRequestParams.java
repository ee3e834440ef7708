// Stand-in for the Baidu OCR Android SDK, which no registry serves: a general recognition request (business licence, VIN).
// Written from the app's calls only.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class OcrRequestParams {

    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
