// Stand-in for the pinyin converter library under its shrunk name a.a.a.a_2 (= PinyinConverter),
// as AppSelectAdapter imports it: a(s, sep) = toPinyin, b(s, sep) = toInitials,
// static b(char) = isChinese, a() = release.
package a.a.a;

import android.content.Context;

import pinyin.lib.core.PinyinConverter;

public class a_2 extends PinyinConverter {

    public a_2(Context context) {
        super(context);
    }

    public String a(String text, String sep) {
        return toPinyin(text, sep);
    }

    public String b(String text, String sep) {
        return toInitials(text, sep);
    }

    public static boolean b(char c) {
        return isChinese(c);
    }

    public void a() {
        release();
    }
}
