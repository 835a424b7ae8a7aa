/*
 * Builds a table from ConsoleMessage level ordinal to a case number, from 1 for TIP through 5 for
 * DEBUG. A level missing on the running platform raises NoSuchFieldError, which is caught so that
 * the remaining levels are still filled in.
 */
package universe.webview;

import android.webkit.ConsoleMessage;

// Maps console message levels to switch case indices.
public abstract class WhenMappings {
    public static final int[] $SwitchMap$android$webkit$ConsoleMessage$MessageLevel;

    static {
        // The table is sized by the enum's runtime value count, and unmapped ordinals stay 0,
        // which matches no case.
        int[] levels = new int[ConsoleMessage.MessageLevel.values().length];
        try {
            levels[ConsoleMessage.MessageLevel.TIP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            levels[ConsoleMessage.MessageLevel.LOG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            levels[ConsoleMessage.MessageLevel.WARNING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            levels[ConsoleMessage.MessageLevel.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            levels[ConsoleMessage.MessageLevel.DEBUG.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$android$webkit$ConsoleMessage$MessageLevel = levels;
    }
}
