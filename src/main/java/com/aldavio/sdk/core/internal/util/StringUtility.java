package com.aldavio.sdk.core.internal.util;

public class StringUtility {

    /**
     * STATIC Method to convert given byte array to a string of Hexadecimals.
     * @param bytesArg the bytes to convert
     * @return String the hex string, or null if the array is null or empty
     */
    public static String hexBytesToString(byte bytesArg[]) {
        // Null or empty input returns null, not "".
        String s = null;
        if (bytesArg != null && bytesArg.length > 0) {
            int si;
            String hexvalues[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
            StringBuffer sb = new StringBuffer(bytesArg.length * 2);
            for (si = 0; si < bytesArg.length; si++) {
                // The mask and & 0xF keep the shift free of sign extension, so 0xAB gives "A" then
                // "B".
                sb.append(hexvalues[(byte) ((byte) (bytesArg[si] & 0xF0) >>> 4) & 0xF]);
                sb.append(hexvalues[(byte) (bytesArg[si] & 0x0F)]);
            }
            s = new String(sb);
        }

        return s;
    }


    /**
     * A method to test if a string is empty or null
     */
    public static boolean isEmpty(String string) {
        return (string == null || string.length() == 0) ? true : false;
    }


}
