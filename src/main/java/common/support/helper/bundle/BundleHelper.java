/*
 * Wraps one string key and value in a new Bundle, which is the form analytics events take their
 * parameters in.
 */
package common.support.helper.bundle;

import android.os.Bundle;

/** A Bundle of one analytics parameter. */
public final class BundleHelper {

    private BundleHelper() {
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
