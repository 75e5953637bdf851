package net.quarora.crm.corelib.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * The pinyin readings of a Chinese character as pinyin4j stores them, e.g. '中' gives
 * {"zhong1", "zhong4"}.
 */
public class CorePinyinHelper {

    /**
     * Every reading of the character, lower case with the tone number; empty when it has none.
     */
    public static String[] getUnformattedHanyuPinyinStringArray(char c) {
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
        return readings == null ? new String[0] : readings;
    }
}
