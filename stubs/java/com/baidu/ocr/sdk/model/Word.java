// Stand-in for the Baidu OCR Android SDK, which no registry serves: one recognised field of an ID
// card. The app only prints it, so toString gives the recognised text.
package com.baidu.ocr.sdk.model;

public class Word {

    private final String words;

    public Word(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return words == null ? "" : words;
    }
}
