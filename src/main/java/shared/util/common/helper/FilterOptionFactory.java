package shared.util.common.helper;

import android.os.Bundle;

import common.support.helper.bundle.BundleHelper;

import java.util.ArrayList;

import shared.app.main.view.filter.FilterItem;

/** Options of the POIN filter, and the analytics parameter of a filter tab. */
public final class FilterOptionFactory {

    private FilterOptionFactory() {
    }

    public static void addOption(String key, String label, int type, ArrayList<FilterItem> options) {
        options.add(new FilterItem(key, label, type));
    }

    public static Bundle createBundle(String key, String value) {
        return BundleHelper.bundleOf(key, value);
    }
}
