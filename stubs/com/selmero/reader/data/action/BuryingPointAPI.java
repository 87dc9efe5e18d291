// Stand-in for the host app's BuryingPointAPI (the host app is absent).
package com.selmero.reader.data.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuryingPointAPI {
    private static final List<String> RECORDS = Collections.synchronizedList(new ArrayList<>());

    public static void trackClick(JsonObject json) {
        RECORDS.add("click " + json);
    }

    public static void trackShow(JsonObject json) {
        RECORDS.add("show " + json);
    }

    public static List<String> getRecords() {
        return new ArrayList<>(RECORDS);
    }
}
