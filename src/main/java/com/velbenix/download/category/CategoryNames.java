/*
 * Turns an integer type code into a fixed lowercase category label string. Codes 1 to 6 and 9 to
 * 22 each have their own label. Codes 7 and 8, zero, negatives and anything above 22 all yield
 * "other".
 */
package com.velbenix.download.category;

/**
 * 获取应用分类
 */
public class CategoryNames {

    /**
     * For example, 13 returns "essential_app" and 7 returns "other". Each code is matched exactly,
     * with no ranges.
     */
    public static String getCategoryName(int type) {
        // This starting value only matters if the switch assigns nothing; the default branch sets
        // the same value anyway.
        String category = "other";
        switch (type) {
            case 1:
                category = "main";
                break;
            case 2:
                category = "tools";
                break;
            case 3:
                category = "theme";
                break;
            case 4:
                category = "promo_down";
                break;
            case 5:
                category = "shuffle";
                break;
            case 6:
                category = "dashi";
                break;
            case 9:
                category = "featured";
                break;
            case 10:
                category = "app";
                break;
            case 11:
                category = "game";
                break;
            case 12:
                category = "app_tools";
                break;
            case 13:
                category = "essential_app";
                break;
            case 14:
                category = "essential_game";
                break;
            case 15:
                category = "banner";
                break;
            case 16:
                category = "advert";
                break;
            case 17:
                category = "deviceinfo";
                break;
            case 18:
                category = "rootbox";
                break;
            case 19:
                category = "toolgame";
                break;
            case 20:
                category = "rootdone";
                break;
            case 21:
                category = "red_envelope";
                break;
            case 22:
                category = "phone_speed";
                break;
            default:
                category = "other";
        }
        return category;
    }

}
