/*
 * Turns a string into one index letter for its first non-blank character: the uppercase pinyin
 * initial for a CJK ideograph, the uppercase letter for a Latin letter, and "#" for anything else.
 * pinyin4j is asked for lowercase, toneless readings with ü written as v.
 */
package com.pridelin.market.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils2 {
    public static String getFirstLetter(String source) {
        String letter = "";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        //输出设置，大小写，音标方式等
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // The source must be non-null and contain a non-blank character, since input[0] is read
        // with no length check.
        char[] input = source.trim().toCharArray();
        try {
            //判断是否为汉字字符
            if (Character.toString(input[0]).matches("[\\u4E00-\\u9FA5]+")) {
                // A character with several readings returns several strings, and only temp[0]
                // gives the letter; null means pinyin4j has no reading, which maps to "#".
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[0], format);
                if (temp != null) {
                    //取第一种读音的首字母
                    letter = temp[0].toUpperCase().substring(0, 1);
                } else {
                    letter = "#";
                }
            } else if (Character.toString(input[0]).matches("^[A-Za-z]+")) {
                letter = Character.toString(input[0]).toUpperCase().substring(0, 1);
            } else {
                //不是汉字或者字母的统一到#
                letter = "#";
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // If the format is rejected, the trace is printed and the empty string set at the
            // start is returned.
            e.printStackTrace();
        }
        return letter;
    }

}
