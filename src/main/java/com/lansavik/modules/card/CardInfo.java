/*
 * Plain holder naming which ad module serves a card.
 */
package com.lansavik.modules.card;

public class CardInfo {
    /**
     * 广告模块名
     */
    public String moduleName;
}
