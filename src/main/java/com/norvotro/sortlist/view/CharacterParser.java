/*
 * Turns a string into pinyin one char at a time with pinyin4j, using a format built once in the
 * singleton: lowercase, no tones, and v for ü. A character with no reading, such as a letter or
 * digit, is appended unchanged, and null gives "".
 */
package com.norvotro.sortlist.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in pinyin, e.g. "西安" gives "xian"; other characters pass through.
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    /**
     * Set only in the constructor and read on every call; WITH_V writes ü as v, so "女" gives "nv".
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public String getSpelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        if (chs == null) {
            return "";
        }
        // Works on UTF-16 chars, so a character outside the Basic Multilingual Plane arrives as
        // two surrogate halves, each appended unchanged.
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Stays null when the call throws; pinyin4j also gives null for a character with no
            // reading, and both cases keep the character.
            String[] spellings = null;
            try {
                spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format above is a valid combination.
            }
            // For a character with several readings the first one is used.
            if (spellings != null && spellings.length > 0) {
                buffer.append(spellings[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
