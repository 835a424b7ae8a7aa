package client.mobile.common.util;

import com.brivivia.telkomselku.utils.BaseConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Phone numbers, prices and image addresses as the older screens send and show them. */
public final class MsisdnFormatter {

    private MsisdnFormatter() {
    }

    /** "0812-3456 789", "+62 812..." or "812..." as the international digits "62812...". */
    public static String normalize(String msisdn) {
        String digits = msisdn == null ? "" : msisdn.replaceAll("\\D", "");
        if (digits.startsWith("0")) return "62" + digits.substring(1);
        if (digits.startsWith("8")) return "62" + digits;
        return digits;
    }

    /** A number as shown: "0812-3456-7890". */
    public static String format(String msisdn) {
        String local = "0" + normalize(msisdn).replaceFirst("^62", "");
        return local.replaceAll("(\\d{4})(?=\\d)", "$1-");
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equals("null");
    }

    /** "15000" as "Rp15.000". */
    public static String formatPrice(String price) {
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(new Locale("in", "ID")));
        return "Rp" + format.format(Long.parseLong(price.replaceAll("\\D", "")));
    }

    /** An image path of the API made absolute; full addresses stay. */
    public static String formatImageUrl(String url) {
        return url.matches("^[a-z]+://.*") ? url : BaseConfig.getLegacyApiUrl() + url.replaceFirst("^/", "");
    }
}
