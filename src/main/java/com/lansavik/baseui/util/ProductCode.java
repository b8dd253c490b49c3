/*
 * Holds a product code in two public static fields that setProductCode always sets together, and
 * loadProductCode reads the code from the "product_code" meta-data entry.
 */
package com.lansavik.baseui.util;

import android.content.Context;

import com.lansavik.general.GeneralPrefs;

public final class ProductCode {


    public static String productCode = "undefine";

    public static void setProductCode(String productCode) {
        ProductCode.productCode = productCode;
        ProductCode.productCodeCopy = productCode;
    }

    public static void loadProductCode(Context context) {
        setProductCode(GeneralPrefs.readMetaString(context, "product_code",
                "undefine"));
    }

    /**
     * Static initializers run in textual order, so this starts as "undefine" until setProductCode
     * runs.
     */
    public static String productCodeCopy = productCode;
}
