/*
 * Static helpers for comparing characters, writing a long into a byte array least significant byte
 * first, and turning a possibly null config response into a LiteConfig with defaults filled in.
 * The methods share no state and can be called in any order; the public static fields are not read
 * or written by any code here.
 */
package app.tasks;

import java.util.Collections;

import domain.LiteConfig;

import com.brivivia.telkomselku.data.model.LiteConfigResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public abstract class TaskUtils {

    public static Field onKeyListenerField;
    public static boolean onKeyListenerLookupDone;

    public static Method onMenuKeyEventMethod;
    public static boolean menuKeyLookupDone;

    /**
     * True for Java whitespace or any Unicode space separator.
     */
    public static boolean isBlankChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * When ignoring case, it compares the uppercase forms first and then the lowercase forms of
     * those, because some characters only match after both steps; for example 'a' and 'A' both
     * uppercase to 'A' and so match.
     */
    public static final boolean charsEqual(char a, char b, boolean ignoreCase) {
        if (a == b) return true;
        if (!ignoreCase) return false;
        char ua = Character.toUpperCase(a);
        char ub = Character.toUpperCase(b);
        return ua == ub || Character.toLowerCase(ua) == Character.toLowerCase(ub);
    }

    public static final boolean intsEqual(int a, int b) {
        return a == b;
    }

    /**
     * Writes eight bytes starting at offset, so offset plus 7 must be inside the array or an
     * ArrayIndexOutOfBoundsException is thrown; for example 0x0102 stores 0x02 at offset, 0x01 at
     * offset + 1 and zeros after.
     */
    public static void writeLongLittleEndian(int offset, long value, byte[] bytes) {
        bytes[offset] = (byte) (value & 0xFF);
        bytes[offset + 1] = (byte) ((value >> 8) & 0xFF);
        bytes[offset + 2] = (byte) ((value >> 16) & 0xFF);
        bytes[offset + 3] = (byte) ((value >> 24) & 0xFF);
        bytes[offset + 4] = (byte) ((value >> 32) & 0xFF);
        bytes[offset + 5] = (byte) ((value >> 40) & 0xFF);
        bytes[offset + 6] = (byte) ((value >> 48) & 0xFF);
        bytes[offset + 7] = (byte) ((value >> 56) & 0xFF);
    }

    /**
     * Maps a possibly null response to a LiteConfig, using defaults for missing values.
     */
    public static LiteConfig buildLiteConfig(LiteConfigResponse liteConfigResponse) {
        // Each field checks the response for null on its own, so a null response yields empty
        // strings, false flags, an empty list and the login type "full".
        String sslPinningKey = liteConfigResponse == null
                ? null
                : liteConfigResponse.getSslPinningKey();
        if (sslPinningKey == null) {
            sslPinningKey = "";
        }

        String url = liteConfigResponse == null
                ? null
                : liteConfigResponse.getUrl();
        if (url == null) {
            url = "";
        }

        // The Boolean is checked before unboxing, so a null flag becomes false instead of throwing
        // a NullPointerException.
        boolean isForceUpdate = false;
        if (liteConfigResponse != null) {
            Boolean forceUpdate = liteConfigResponse.isForceUpdate();
            if (forceUpdate != null) {
                isForceUpdate = forceUpdate.booleanValue();
            }
        }

        boolean isOptionalUpdate = false;
        if (liteConfigResponse != null) {
            Boolean optionalUpdate = liteConfigResponse.isOptionalUpdate();
            if (optionalUpdate != null) {
                isOptionalUpdate = optionalUpdate.booleanValue();
            }
        }

        String loginUrl = liteConfigResponse == null
                ? null
                : liteConfigResponse.getLoginUrl();
        if (loginUrl == null) {
            loginUrl = "";
        }

        List<String> allowedHostNames = liteConfigResponse == null
                ? null
                : liteConfigResponse.getAllowedHostNames();
        if (allowedHostNames == null) {
            // Collections.emptyList returns an immutable list, so callers cannot add to this
            // default.
            allowedHostNames = Collections.emptyList();
        }

        String loginType = liteConfigResponse == null
                ? null
                : liteConfigResponse.getLoginType();
        if (loginType == null) {
            // Unlike the other strings, a missing login type defaults to "full" rather than empty.
            loginType = "full";
        }

        String paymentUrl = liteConfigResponse == null
                ? null
                : liteConfigResponse.getPaymentUrl();
        if (paymentUrl == null) {
            paymentUrl = "";
        }

        // The arguments are not in the order the values were read: loginType comes before
        // paymentUrl and allowedHostNames comes last, so this order must match the LiteConfig
        // constructor.
        return new LiteConfig(
                sslPinningKey,
                url,
                isForceUpdate,
                isOptionalUpdate,
                loginUrl,
                loginType,
                paymentUrl,
                allowedHostNames
        );
    }
}
