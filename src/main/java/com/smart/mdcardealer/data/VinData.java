/*
 * Holds a list of recognized text entries, each with one string in words; an absent list is
 * returned as null.
 */
package com.smart.mdcardealer.data;

import java.util.List;

public class VinData {

    private List<WordsResultBean> words_result;

    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public static class WordsResultBean {

        private String words;

        public String getWords() {
            return words;
        }
    }
}
