/*
 * Checks the package details screen through its two ways in. One is a tap in the dashboard's shop
 * list, whose started Intent is replayed into the screen. The other is a "deeplink" extra ending
 * in an offer id, which the screen loads after it starts. The tests read section and state views
 * through the activity's own fields. They toggle the terms and description sections and follow the
 * buy and back buttons. They also check that a failed or impossible load shows the error layout.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivia.telkomselku.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailsActivityTest extends WithStandInServer {

    private static PackageDetailsActivity start(Intent intent) {
        return Robolectric.buildActivity(PackageDetailsActivity.class, intent).setup().get();
    }

    private static PackageDetailsActivity fromDeepLink(String offerId) {
        return start(new Intent(RuntimeEnvironment.getApplication(), PackageDetailsActivity.class)
                .putExtra("deeplink", "https://lite.api.example/package-details/" + offerId));
    }

    private static String text(PackageDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAShopPackageTogglesItsSectionsAndBuyingGoesToPayment() throws Exception {
        // Page 1 opens the shop tab. The test waits until its list holds three rows before
        // clicking, since an empty list has no position 0.
        DashboardActivity dashboard = DashboardActivityTest.start(1);
        ListView packages = dashboard.findViewById(R.id.shop_package_list);
        await(() -> packages.getAdapter().getCount() == 3);
        packages.performItemClick(null, 0, 0);
        // The Intent that the dashboard started is replayed unchanged into a new details activity,
        // so everything shown must come from its extras.
        PackageDetailsActivity details = start(shadowOf(dashboard).getNextStartedActivity());

        assertEquals("Internet 5 GB", text(details, R.id.detail_package_name));
        assertEquals("Rp25.000", text(details, R.id.detail_package_quota));
        assertEquals("Rp30.000", text(details, R.id.detail_package_price));
        assertEquals(1, details.bonusList.getAdapter().getCount());
        assertTrue(text(details, R.id.textSyarat).startsWith("Valid for 30 days"));

        // Both sections start at WRAP_CONTENT, and each header click toggles between height 0 and
        // WRAP_CONTENT. Two clicks on the terms header therefore return it to where it started.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, details.termsExpandable.getLayoutParams().height);
        details.findViewById(R.id.syarat_paket_layout).performClick();
        assertEquals(0, details.termsExpandable.getLayoutParams().height);
        details.findViewById(R.id.syarat_paket_layout).performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, details.termsExpandable.getLayoutParams().height);
        details.findViewById(R.id.deskripsi_paket_layout).performClick();
        assertEquals(0, details.descriptionExpandable.getLayoutParams().height);

        details.findViewById(R.id.beli_layout).performClick();
        Intent payment = shadowOf(details).getNextStartedActivity();
        assertEquals("com.brivivia.telkomselku.activity.PaymentActivity", payment.getComponent().getClassName());
        assertEquals("paket", payment.getStringExtra("key"));
        assertEquals("101", new JSONObject(payment.getStringExtra("data")).getString("id"));
    }

    @Test
    public void showsADeepLinkedPackageOrTheErrorStateWhenItsCallFails() throws Exception {
        // The deeplinked offer is loaded after start, so the test waits for its name before
        // checking that the content has replaced the shimmer.
        PackageDetailsActivity details = fromDeepLink("201");
        await(() -> text(details, R.id.detail_package_name).equals("Video 10 GB"));
        assertEquals(View.VISIBLE, details.scrollView.getVisibility());
        assertEquals(View.GONE, details.shimmerLayout.getVisibility());
        // The navigation bar icon is expected to start the dashboard.
        details.findViewById(R.id.atom_icon_navigation_bar).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // Offer 999 makes the load fail. The error layout should appear, with both the content and
        // the shimmer hidden.
        PackageDetailsActivity missing = fromDeepLink("999");
        await(() -> missing.noQuotaLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.scrollView.getVisibility());
        assertEquals(View.GONE, missing.shimmerLayout.getVisibility());
    }

    @Test
    public void aDeepLinkWithoutAnOfferIdShowsTheErrorState() {
        // A link without a path carries no offer id, so the error state is expected at once,
        // without waiting for any call.
        PackageDetailsActivity details = start(new Intent(RuntimeEnvironment.getApplication(), PackageDetailsActivity.class)
                .putExtra("deeplink", "https://lite.api.example"));
        assertEquals(View.VISIBLE, details.noQuotaLayout.getVisibility());
        assertEquals(View.GONE, details.scrollView.getVisibility());
    }
}
