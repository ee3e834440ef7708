// Stand-in for the Baidu OCR Android SDK, which no registry serves: a bank-card recognition request.
// Written from the app's calls only.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class BankCardParams {

    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
