/*
 * Turns a count of seconds into an hours, minutes and seconds clock string for display.
 */
package unnamed;

/** Time formatting. */
public final class TimeUtil {

    /** Seconds as "h:mm:ss"; values below 0 show as 0:00:00. */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // For 3725 seconds: hours 1, minutes 62 % 60 = 2, seconds 5, giving "1:02:05"; hours never
        // wrap.
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        return new StringBuffer().append(seconds / 3600).append(minutes < 10 ? ":0" : ":").append(minutes)
                .append(secs < 10 ? ":0" : ":").append(secs).toString();
    }
}
