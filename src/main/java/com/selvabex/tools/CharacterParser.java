package com.selvabex.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Spells Chinese text in pinyin for the contact search: "王老师" gives "wanglaoshi", so typing
 * "wang" or "wangl" finds it.
 */
public class CharacterParser {
    private final HanyuPinyinOutputFormat format;

    public CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 gives "nv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The pinyin of every Chinese character (its first reading, lower case, no tones, ü as v),
     * joined without separators; any other character is kept, lower-cased. null gives "".
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String spelling = null;
            // Only characters above 127 are looked up. ASCII and characters with no reading are
            // kept as they are, lower-cased.
            if (c > 127) {
                try {
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (readings != null && readings.length > 0) {
                        // A character with several readings keeps only its first, so searching
                        // with another reading finds nothing.
                        spelling = readings[0];
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    spelling = null;
                }
            }
            if (spelling != null) {
                builder.append(spelling);
            } else {
                // Locale.ENGLISH keeps lower-casing independent of the device language.
                builder.append(String.valueOf(c).toLowerCase(Locale.ENGLISH));
            }
        }
        return builder.toString();
    }
}
