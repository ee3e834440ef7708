// Stand-in for the Baidu OCR Android SDK, which no registry serves: the result of an ID-card
// recognition. Written from the app's calls only.
package com.baidu.ocr.sdk.model;

public class IDCardResult {

    private final Word idNumber;

    public IDCardResult(Word idNumber) {
        this.idNumber = idNumber;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    @Override
    public String toString() {
        return "IDCardResult{idNumber=" + idNumber + "}";
    }
}
