package love.ouyuan.controller.chat;

import java.util.Locale;

/**
 * Text formats of the chat bubbles.
 */
public class FormatUtils {

    /**
     * Minutes and two-digit seconds, for example 9 gives "0:09" and 65 gives "1:05".
     */
    public static String getDurationString(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
