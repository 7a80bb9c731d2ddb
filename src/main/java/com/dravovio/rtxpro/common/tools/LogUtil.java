/*
 * Builds log tags by prefixing "rtxpro_" to a class's simple name.
 */
package com.dravovio.rtxpro.common.tools;

public class LogUtil {

    private static final String RTXPRO_LOGTAG_PREFIX = "rtxpro_";

    public static String makeLogTag(Class cls) {
        return RTXPRO_LOGTAG_PREFIX + cls.getSimpleName();
    }
}
