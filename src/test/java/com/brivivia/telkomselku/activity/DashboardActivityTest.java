/*
 * Checks that the dashboard opens on the tab chosen by its "page" extra and that taps on the
 * bottom bar switch tabs. It uses the server inherited from WithStandInServer. start() builds the
 * activity with or without the extra. assertTab() checks both the fragment in the container and
 * the colour of each bar label.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivivia.telkomselku.R;
import com.mobile.app.fragment.HomeFragment;
import com.mobile.app.fragment.ShopFragment;
import com.mobile.app.fragment.TeaserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest extends WithStandInServer {

    /**
     * A null page leaves the extra out entirely, which the test expects to behave the same as page
     * 0.
     */
    static DashboardActivity start(Integer page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        if (page != null) intent.putExtra("page", page);
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /** The container shows the tab's fragment, and only that tab's label is highlighted. */
    static void assertTab(DashboardActivity activity, Class<? extends Fragment> fragment, int label) {
        // Fragment transactions are committed through the main looper, so it is drained before the
        // container is read.
        ShadowLooper.idleMainLooper();
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_container).getClass());
        // Exactly one of the three labels must carry the active colour, and the other two the
        // inactive one.
        for (int id : new int[]{R.id.bn_home_label, R.id.bn_shop_label, R.id.bn_mytsel_label}) {
            assertEquals(activity.getColor(id == label ? R.color.nav_bar_active : R.color.nav_bar_inactive),
                    ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
    }

    @Test
    public void opensOnThePageExtrasTabAndTheBarSwitchesTabs() {
        assertTab(start(null), HomeFragment.class, R.id.bn_home_label);
        assertTab(start(0), HomeFragment.class, R.id.bn_home_label);
        assertTab(start(1), ShopFragment.class, R.id.bn_shop_label);

        // Page 5 is expected to open the third tab, the teaser fragment, rather than fail. The
        // clicks below then walk through all three tabs.
        DashboardActivity dashboard = start(5);
        assertTab(dashboard, TeaserFragment.class, R.id.bn_mytsel_label);
        dashboard.findViewById(R.id.shop_area).performClick();
        assertTab(dashboard, ShopFragment.class, R.id.bn_shop_label);
        dashboard.findViewById(R.id.home_area).performClick();
        assertTab(dashboard, HomeFragment.class, R.id.bn_home_label);
        dashboard.findViewById(R.id.mytsel_area).performClick();
        assertTab(dashboard, TeaserFragment.class, R.id.bn_mytsel_label);
    }
}
