/*
 * Converts minutes to seconds and time spans to server ticks, and formats second counts as short
 * text.
 */
package com.syrivik.deathreturnplus.util;

import java.time.Duration;
import java.time.Instant;

public class TimeUtil {
    public static long minutesToSeconds(long m) { return m * 60L; }
    // mindestens 1 Sekunde, 20 Ticks pro Sekunde
    public static long ticksUntil(Instant future) {
        // For example, a future instant 90.7 s away gives 90 s and 1800 ticks; an instant already
        // past gives a negative count, which is raised to 1 s, so 20 ticks.
        long seconds = Math.max(1, Duration.between(Instant.now(), future).getSeconds());
        return seconds * 20L;
    }
    public static String pretty(long seconds) {
        long min = seconds / 60;
        long sec = seconds % 60;
        // For example, 45 gives "45s" and 125 gives "2m 5s".
        if (min <= 0) return sec + "s";
        return min + "m " + sec + "s";
    }
}
