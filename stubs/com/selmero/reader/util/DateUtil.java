// Stand-in for the host app's DateUtil (the host app is absent).
package com.selmero.reader.util;

public class DateUtil {

    /** Whole minutes from the earlier to the later time. */
    public static int getOffsetMinutes(long time1, long time2) {
        return (int) (Math.abs(time1 - time2) / 60000L);
    }
}
