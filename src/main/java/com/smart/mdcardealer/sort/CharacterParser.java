/*
 * Turns Chinese text into toneless lowercase pinyin so that names can be searched and sorted by
 * spelling. getSpelling walks the string from left to right. At each position it first tries a
 * whole-name phrase from NAME_PHRASES, and otherwise sends the single character through toPinyin,
 * which prefers NAME_READINGS and falls back to pinyin4j's first reading. One shared instance
 * holds the output format, and init only warms up the dictionary.
 */
package com.smart.mdcardealer.sort;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 汉字转拼音（城市、品牌按拼音搜索和排序）。Uses pinyin4j: each Chinese character becomes its
 * toneless lowercase pinyin ("ü" as "v"), so "北京" gives "beijing" and "吕梁" gives "lvliang".
 */
public class CharacterParser {

    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static CharacterParser instance;

    /**
     * 地名、品牌名里的多音字。pinyin4j lists the readings of a character in a fixed order, and
     * its first reading is wrong for these in names (长沙 would be "zhangsha").
     */
    private static final Map<Character, String> NAME_READINGS = new HashMap<>();
    /**
     * Names where even the reading above is wrong for one character.
     */
    private static final Map<String, String> NAME_PHRASES = new HashMap<>();

    static {
        NAME_READINGS.put('长', "chang");   // 长沙、长春、长城、长安
        NAME_READINGS.put('重', "chong");   // 重庆
        NAME_READINGS.put('厦', "xia");     // 厦门
        NAME_READINGS.put('蚌', "beng");    // 蚌埠
        NAME_READINGS.put('都', "du");      // 成都、都江堰
        NAME_READINGS.put('蔚', "wei");     // 蔚来
        NAME_READINGS.put('曾', "zeng");
        NAME_READINGS.put('单', "shan");    // 单县
        NAME_READINGS.put('番', "pan");     // 番禺
        NAME_READINGS.put('覃', "qin");
        NAME_READINGS.put('莘', "shen");    // 莘县
        NAME_PHRASES.put("六安", "luan");
        NAME_PHRASES.put("六合", "luhe");
        NAME_PHRASES.put("乐清", "yueqing");
    }

    /**
     * Set once in the constructor and only read afterwards, so the shared instance can serve every
     * caller.
     */
    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two parsers.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 预先加载拼音字典。The first lookup reads pinyin4j's dictionary from the jar, so doing it when
     * a sort page opens keeps that delay away from typing.
     */
    public static void init() {
        // The spelling itself is thrown away; only the dictionary load matters.
        getInstance().getSpelling("中");
    }

    /**
     * 整个字符串转拼音，如 "重庆" 得 "chongqing"。Characters that are not Chinese are kept,
     * lower-cased ("DS汽车" gives "dsqiche"); punctuation such as "·" is kept as it is. null gives "".
     */
    public String getSpelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        int i = 0;
        while (i < chs.length()) {
            // Phrases are checked before single characters, so "六安" gives "luan" instead of the
            // two per-character readings joined.
            String phrase = matchPhrase(chs, i);
            if (phrase != null) {
                buffer.append(NAME_PHRASES.get(phrase));
                // Skipping the phrase's full length keeps its characters from being spelled a
                // second time.
                i += phrase.length();
                continue;
            }
            buffer.append(toPinyin(chs.charAt(i)));
            i++;
        }
        return buffer.toString();
    }

    private String matchPhrase(String chs, int start) {
        // HashMap order is not fixed, so the first key that matches wins; with the current keys,
        // no two of them can match at the same start.
        for (String phrase : NAME_PHRASES.keySet()) {
            if (chs.startsWith(phrase, start)) {
                return phrase;
            }
        }
        return null;
    }

    private String toPinyin(char c) {
        String reading = NAME_READINGS.get(c);
        if (reading != null) {
            return reading;
        }
        try {
            // pinyin4j gives null for characters outside its Chinese table, and these fall through
            // to the lower-cased character below.
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Letters, digits and punctuation end here: "D" gives "d", and "·" stays "·".
        return String.valueOf(c).toLowerCase(Locale.ROOT);
    }
}
