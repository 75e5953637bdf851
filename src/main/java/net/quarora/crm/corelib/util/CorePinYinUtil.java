/*
 * Derives index letters and pinyin forms from mostly Chinese text, for grouping and searching
 * names. The character helpers sort a character into one of three kinds and map it to a letter or
 * '#': Chinese in U+4E00–U+9FA5, an ASCII letter (sometimes also a digit or '*'), or anything
 * else. getPinyin builds one list of candidate letters per character and hands the lists to
 * paiLie, which enumerates every combination; array2Set then drops duplicates. initAlphaIndex uses
 * getFirstPinyin to turn an ordered name list into letter-to-position entries for an A–Z index.
 */
package net.quarora.crm.corelib.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CorePinYinUtil {

    /**
     * 获得首字母，首字符在[A-Za-z]内则返回该字符，否则返回[#]
     */
    public static String getPinyinFirstAlpha(String str) {
        if(str == null) {
            return "#";
        }

        if (str.equals("")) return "#";
        char c = str.toCharArray()[0];
        // Accepts 65–90 ('A'–'Z') or 97–122 ('a'–'z') and rejects 91–96. The returned letter keeps
        // its original case.
        if (c >= 65 && ( c <= 90  ||  c >= 97 )&& c <= 122) {
            return str.toCharArray()[0] + "";
        }  else {
            return "#";
        }
    }

    /**
     * 将set集合转换成逗号分割的小写字符串
     */
    public String makeStringByStringSet(Set<String> paiLieSet) {
        StringBuilder str = new StringBuilder();
        int i = 0;
        for (String s : paiLieSet) {
            // The last element gets no trailing comma, so a set holding "Ab" and "c" becomes
            // "ab,c" after lowercasing. An empty set yields an empty string.
            if (i == paiLieSet.size() - 1) {
                str.append(s);
            } else {
                str.append(s + ",");
            }
            i++;
        }
        return str.toString().toLowerCase();
    }

    public static String getPinYinToString(String input) {
        StringBuilder result = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            for (int i = 0; i < input.length(); i++) {
                // Only the first reading of a character with several readings is used. Characters
                // with no reading, such as Latin letters or digits, are copied unchanged.
                String[] pinyin_S = PinyinHelper.toHanyuPinyinStringArray(input.charAt(i), format);
                if (pinyin_S != null && pinyin_S.length > 0) {
                    result.append(pinyin_S[0]);
                } else {
                    result.append(input.charAt(i));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On a format error, the text converted so far is still returned.
            e.printStackTrace();
        }
        return result.toString();
    }

    /**获得某字符串所有可能的拼音首字母组合*/
    public Set<String> getPinyin(String a) {
        char[] c = a.toCharArray();
        String[][] pinyinArray = new String[a.length()][];
        int i = 0;
        for (char ch : c) {
            // A Chinese character contributes the first letter of every reading, so each reading
            // becomes one alternative at this position.
            if (String.valueOf(ch).matches("[\\u4E00-\\u9FA5]+")) {
                String[] temp = CorePinyinHelper.getUnformattedHanyuPinyinStringArray(ch);
                pinyinArray[i] = new String[temp.length];
                int j = 0;
                for (String pinyin : temp) {
                    pinyinArray[i][j++] = pinyin.substring(0, 1);
                }
            } else if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || (ch == '*')) {
                pinyinArray[i] = new String[]{String.valueOf(c[i])};
            } else {
                // Any other character gets exactly one fixed alternative, so it does not multiply
                // the number of combinations.
                pinyinArray[i] = new String[]{"null!"};
            }
            i++;
        }
        String[] result = paiLie(pinyinArray);
        return array2Set(result);
    }

    /**获得某字符串第一个字符的大写拼音首字母*/
    public String getFirstPinyin(String a) {
        char[] c = a.toCharArray();
        String firstPinyin = "";
        if (c.length > 0) {
            char ch = c[0];
            // Unlike getPinyin, only the first reading is used here and the letter is uppercased.
            // Digits fall through to '#', and an empty string yields "".
            if (String.valueOf(ch).matches("[\\u4E00-\\u9FA5]+")) {
                String temp = CorePinyinHelper.getUnformattedHanyuPinyinStringArray(ch)[0];
                firstPinyin = temp.substring(0, 1).toUpperCase();
            } else if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch == '*')) {
                firstPinyin = String.valueOf(c[0]).toUpperCase();
            } else {
                firstPinyin = "#";
            }
        }
        return firstPinyin;
    }

    /** 求各位置候选字符的全排列组合 */
    private String[] paiLie(String[][] arr) {
        // total is the product of the candidate counts, giving one result slot per combination.
        int total = 1;
        int length = arr.length;
        for (int j = 0; j < length; j++) {
            total = total * arr[j].length;
        }
        String[] result = new String[total];
        for (int i = 0; i < result.length; i++) {
            int k = 1;
            String temp = "";
            for (int j = 0; j < length; j++) {
                k = k * arr[j].length;
                // The indices work like a mixed-radix counter in which the last position changes
                // fastest. For [[a,b],[x],[p,q]], total is 4, and i = 0..3 gives axp, axq, bxp,
                // bxq.
                temp += arr[j][i / (total / k) % arr[j].length];
            }
            result[i] = temp;
        }
        return result;
    }

    public static <T> Set<T> array2Set(T[] arr) {
        return new HashSet<T>(Arrays.asList(arr));
    }
    /**
     * 获取字母索引位置
     *
     * @param employees
     *            员工name集合list
     */
    public HashMap<String, Integer> initAlphaIndex(Vector<String> employees) {
        HashMap<String, Integer> sections = new HashMap<>();
        for (int i = 0; i < employees.size(); i++) {

            String currentStr = getFirstPinyin(
                    employees.elementAt(i));
            // The first element is compared with " ", which opens its section. After that, a new
            // start index is recorded only when the letter differs from the previous name's
            // letter. A letter that reappears in a later run is overwritten with the later index.
            String preStr = (i - 1) >= 0 ? getFirstPinyin(
                    employees.elementAt(i - 1)) : " ";
            if (preStr != null && !preStr.equals(currentStr)) {
                sections.put(
                        getFirstPinyin(
                                employees.elementAt(i)), i);
            }
        }

        // Forcing A to 0 guarantees that the fill loop below always finds an earlier letter to
        // copy from.
        if (sections.get("A") == null) {
            sections.put("A", 0);
        }
        //如果出现 DEF，但没出现 C。 要把位置全部设置成D的位置
        for (int i = 65; i < 91; i++) {
            String ch = (char) i + "";
            if (sections.get(ch) == null) {
                for (int j = (i - 1); j >= 65; j--) {
                    String pre = (char) j + "";
                    if (sections.get(pre) != null) {
                        sections.put(ch, sections.get(pre));
                        break;
                    }else{
                        System.out.println(" pre "+pre+" is null ");
                    }
                }
            }
        }
        return sections;
    }
}
