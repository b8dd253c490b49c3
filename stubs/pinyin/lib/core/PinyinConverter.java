// Stand-in for the pinyin converter library (pinyin.lib.core.PinyinConverter), which no registry
// serves; pinyin4j (com.belerweb:pinyin4j) does the conversion. Chinese characters become their
// first reading in lower-case pinyin without tones ("v" for u-umlaut); every other character is
// kept as it is.
package pinyin.lib.core;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinConverter {
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinyinConverter(Context context) {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** The pinyin of each Chinese character (sep between two of them); other characters are kept. */
    public String toPinyin(String text, String sep) {
        return convert(text, sep, false);
    }

    /** Like toPinyin, but each Chinese character gives only the first letter of its pinyin. */
    public String toInitials(String text, String sep) {
        return convert(text, sep, true);
    }

    /** Whether c is a Chinese (CJK unified ideograph) character. */
    public static boolean isChinese(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }

    /** pinyin4j holds no per-converter resources. */
    public void release() {
    }

    private String convert(String text, String sep, boolean initialsOnly) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean lastWasPinyin = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String py = isChinese(c) ? reading(c) : null;
            if (py == null) {
                sb.append(c);
                lastWasPinyin = false;
                continue;
            }
            if (lastWasPinyin) {
                sb.append(sep);
            }
            sb.append(initialsOnly ? py.substring(0, 1) : py);
            lastWasPinyin = true;
        }
        return sb.toString();
    }

    private String reading(char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
            return all == null || all.length == 0 || all[0].isEmpty() ? null : all[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }
}
