/*
 * Units step by 1024, and the largest unit not above the size is chosen; below 1024 the count is
 * shown as whole bytes, e.g. 512 gives "512B".
 */
package com.dralerex.app.utils;

public class SizeUtil {
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * A byte count as text, e.g. 1536 gives "1.50KB" and 3 * 1024 * 1024 gives "3.00MB".
     */
    public static String ByteConversionGBMBKB(long size) {
        if (size >= GB) {
            return String.format("%.2fGB", size / (double) GB);
        } else if (size >= MB) {
            return String.format("%.2fMB", size / (double) MB);
        } else if (size >= KB) {
            return String.format("%.2fKB", size / (double) KB);
        }
        // Zero and negative sizes land here too, e.g. 0 gives "0B".
        return size + "B";
    }
}
