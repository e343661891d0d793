// Replacement for the string helper of Alibaba's utdid jar (com.ta.utdid2), which no registry serves.
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
