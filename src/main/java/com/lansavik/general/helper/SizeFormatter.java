/*
 * Turns a byte count into short text such as "1.5MB". It steps up one unit each time the value
 * passes 1000, dividing by 1024 at each step. The number of decimal places depends on the size and
 * on useInt, and an optional FormatResult receives the bytes, unit and number text separately.
 */
package com.lansavik.general.helper;

/**
 * 存储大小格式化
 * 
 */
public class SizeFormatter {
    /**
     * 存储单位
     */
    public static enum SizeUnit {

        B("B"),
        KB("KB"),
        MB("MB"),
        GB("GB"),
        TB("TB"),
        PB("PB");

        private final String label;

        private SizeUnit(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Out-parameter: format fills it only when it is passed non-null.
     */
    public static final class FormatResult {
        long bytes;
        SizeUnit unit;
        String text;
    }

    /**
     * 格式化文件存储大小
     * 
     * @param bytes
     *            存储大小（字节）
     * @param useInt
     *            true: 使用 0 或1位小数 false: 使用2位小数
     * @return 格式化后的字符串
     */
    public static String format(long bytes, boolean useInt, FormatResult result) {
        String sizeValue = null;
        SizeUnit sizeUnit = SizeUnit.B;
        // Zero prints as "0B", without decimals.
        if (bytes == 0)
            sizeValue = "0";
        else {
            float temp = bytes;
            // The threshold is 1000 but the divisor is 1024, so 1010 bytes becomes 0.99KB rather
            // than 1010B.
            if (temp > 1000) {
                temp = temp / 1024;
                sizeUnit = SizeUnit.KB;
            }
            if (temp > 1000) {
                temp = temp / 1024;
                sizeUnit = SizeUnit.MB;
            }
            if (temp > 1000) {
                temp = temp / 1024;
                sizeUnit = SizeUnit.GB;
            }
            if (temp > 1000) {
                temp = temp / 1024;
                sizeUnit = SizeUnit.TB;
            }
            if (temp > 1000) {
                temp = temp / 1024;
                sizeUnit = SizeUnit.PB;
            }
            // Example: 1,572,864 bytes becomes 1536 KB, then 1.5 MB, printed as "1.5MB" with
            // useInt and "1.50MB" without; 50,000 bytes becomes 48.83 KB, giving "49KB" or
            // "48.83KB". Negative counts stay in B and take this branch: -5 gives "-5.00B".
            if (temp < 1) {
                sizeValue = String.format("%.2f", temp);
            } else if (temp < 10) {
                if (useInt)
                    sizeValue = String.format("%.1f", temp);
                else
                    sizeValue = String.format("%.2f", temp);
            } else if (temp < 100) {
                if (useInt)
                    sizeValue = String.format("%.0f", temp);
                else
                    sizeValue = String.format("%.2f", temp);
            } else
                sizeValue = String.format("%.0f", temp);
        }
        if (result != null) {
            result.bytes = bytes;
            result.text = sizeValue;
            result.unit = sizeUnit;
        }
        // String.format uses the default locale, so the decimal separator can be a comma.
        return sizeValue + sizeUnit.toString();
    }
}
