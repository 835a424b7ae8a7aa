/*
 * Tests QuotaInformationActivity in two ways: reached from the dashboard's quota detail with
 * request code 1, and launched on its own with a hand-written bonusData extra. rows joins each
 * quota row's title and amount, so a tab's contents compare as one list. The first test also
 * follows the result back: buy-more sets RESULT_OK, and the dashboard, after receiving it and
 * resuming, switches to the shop tab with the voice category.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivivia.telkomselku.R;
import com.mobile.app.fragment.ShopFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class QuotaInformationActivityTest extends WithStandInServer {

    private static List<String> rows(QuotaInformationActivity quota) {
        return quota.quotaItems.stream().map(item -> item.title + " " + item.quota).collect(Collectors.toList());
    }

    @Test
    public void listsTheServersQuotaByCategoryAndBuyMoreOpensTheShopOnResume() throws Exception {
        login("6281234567890");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)).setup();
        TextView homeQuota = dashboard.get().findViewById(R.id.home_quota);
        // The home quota text fills in only after the server answers. The number is shown grouped
        // as 0812-3456-7890.
        await(() -> homeQuota.getText().toString().startsWith("Internet: 2 GB"));
        assertEquals("0812-3456-7890", ((TextView) dashboard.get().findViewById(R.id.home_msisdn)).getText().toString());

        dashboard.get().findViewById(R.id.home_quota_detail).performClick();
        // The quota screen is built from the exact intent the dashboard started for a result.
        ShadowActivity.IntentForResult opened = shadowOf(dashboard.get()).getNextStartedActivityForResult();
        assertEquals(1, opened.requestCode);
        QuotaInformationActivity quota = Robolectric.buildActivity(QuotaInformationActivity.class, opened.intent).setup().get();
        // Each tab lists the category total first, then each bonus with its package name in
        // brackets.
        assertEquals(List.of("Total Kuota Internet 2 GB", "Internet (Combo Lite) 2 GB"), rows(quota));
        quota.findViewById(R.id.tab_telepon1).performClick();
        assertEquals(List.of("Total Kuota Telepon 30 min", "Calls (Combo Lite) 30 min"), rows(quota));

        quota.findViewById(R.id.beli_lagi_layout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(quota).getResultCode());
        // The result is delivered by hand. The tab switch only shows after the dashboard goes
        // through pause and resume.
        shadowOf(dashboard.get()).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(quota).getResultIntent());
        dashboard.pause().resume();
        DashboardActivityTest.assertTab(dashboard.get(), ShopFragment.class, R.id.bn_shop_label);
        assertEquals("voice", dashboard.get().shopFragment.category);
    }

    @Test
    public void aCategoryWithoutATotalStillListsItsQuota() {
        // Only data has a total here, so the voice tab lists just its entry. With no package name,
        // the title has no brackets.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotaInformationActivity.class).putExtra("bonusData",
                "{\"totalGroupBonus\":{\"data\":\"2 GB\"},\"groupBonuses\":{\"data\":[{\"name\":\"Internet\",\"quota\":\"2 GB\"}],"
                        + "\"voice\":[{\"name\":\"Calls\",\"quota\":\"30 min\"}]}}");
        QuotaInformationActivity quota = Robolectric.buildActivity(QuotaInformationActivity.class, intent).setup().get();
        quota.findViewById(R.id.tab_telepon1).performClick();
        assertEquals(List.of("Calls 30 min"), rows(quota));
    }
}
