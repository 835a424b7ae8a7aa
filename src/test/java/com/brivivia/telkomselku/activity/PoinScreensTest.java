/*
 * Drives the POIN screens (dashboard, preferences, details, result, history and activation)
 * through Robolectric against routes that PoinRoutes serves on the shared server. Before each
 * test, signIn logs the number in, builds an ApiService for reading voucher and category data
 * directly, and seeds the member record. Tests change that same record before starting a screen
 * and read it back afterwards, so server-side balance and preferences are checked alongside the
 * views. start builds a screen through setup, next waits for and consumes the activity a screen
 * launched, and voucher and titles read fixture data and dashboard rows.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivia.telkomselku.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import server.PoinRoutes;

@RunWith(RobolectricTestRunner.class)
public class PoinScreensTest extends WithStandInServer {

    /**
     * One number serves both the login and the PoinRoutes member record, so the two must match for
     * the screens to see the seeded state.
     */
    private static final String MSISDN = "6281234567890";
    private final Context context = RuntimeEnvironment.getApplication();
    private PoinRoutes poin;
    /**
     * The server-side record for MSISDN. Tests set its fields before starting screens and read
     * them afterwards to see what the screens sent.
     */
    private PoinRoutes.Member member;
    private ApiService api;

    /** A signed-in member with POIN: 1.250 points, expiring in 10 days. */
    @Before
    public void signIn() throws Exception {
        login(MSISDN);
        poin = PoinRoutes.of(server);
        // Built from the app's own ApiManager, so these direct calls reach the same server URL
        // that the screens use.
        api = new ApiManager(context).getClient(true, false).create(ApiService.class);
        member = poin.member(MSISDN);
        member.active = true;
        member.poin = 1250;
        // Ten days ahead is the case the dashboard test expects to colour the expiry label
        // poin_expiration_yellow.
        member.expiry = LocalDate.now().plusDays(10);
    }

    /**
     * Sets the screen class on the given intent and runs the whole setup lifecycle, so views exist
     * and any requests made at creation are already sent when this returns.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Waits until the activity has started another, then consumes that intent and returns its
     * target class name. A second call on the same activity therefore waits for a further start.
     */
    private static String next(Activity activity) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Fetches the unfiltered voucher list from the server and converts the entry with a matching
     * id to an org.json object. An unknown id makes findFirst().get() throw
     * NoSuchElementException.
     */
    private JSONObject voucher(String id) throws Exception {
        return new JSONObject(api.getPoinListFiltered(null, null, null, null).execute().body().getAsJsonArray().asList().stream()
                .filter(voucher -> voucher.getAsJsonObject().get("id").getAsString().equals(id)).findFirst().get().toString());
    }

    /**
     * The titles of the rows the dashboard currently holds, in list order, read from each item's
     * json.
     */
    private static List<String> titles(PoinDashboardActivity dashboard) {
        return dashboard.poinItems.stream().map(item -> item.json.optString("title")).collect(Collectors.toList());
    }

    @Test
    public void dashboardShowsBalanceTabsVouchersAndAFilterNarrowsThem() throws Exception {
        // The chosen preferences become the first tabs, followed by Semua, as the tab assertion
        // below expects.
        member.preferences.add("hiburan");
        member.preferences.add("kuliner");
        PoinDashboardActivity dashboard = start(PoinDashboardActivity.class, new Intent());
        // The list and the filter adapter both depend on server answers, so the test waits until
        // both are ready.
        await(() -> dashboard.poinListView.getVisibility() == View.VISIBLE && dashboard.checkboxAdapter != null);
        // A balance of 1250 is shown with a dot as the thousands separator.
        assertEquals("1.250 POIN", dashboard.informationLabel.getText().toString());
        assertTrue(dashboard.expiryLabel.getText().toString().startsWith("Berlaku hingga"));
        assertEquals(context.getColor(R.color.poin_expiration_yellow), dashboard.expiryLabel.getCurrentTextColor());
        assertEquals(List.of("Hiburan", "Kuliner", "Semua"),
                dashboard.tabAdapter.tabs.stream().map(tab -> tab.label).collect(Collectors.toList()));
        assertEquals(List.of("Langganan musik 1 bulan", "Tiket bioskop 2D"), titles(dashboard));
        // An empty array for kuliner leaves the rows unchanged, so an empty answer does not clear
        // the list already shown.
        PoinDashboardActivity.populatePoinList(dashboard, new JSONArray(), "kuliner");
        assertEquals(List.of("Langganan musik 1 bulan", "Tiket bioskop 2D"), titles(dashboard));

        // Index 2 is the Semua tab in the tab list asserted above (Hiburan 0, Kuliner 1, Semua 2),
        // and this action opens the filter modal.
        dashboard.onFilterAction(2, "open-modal-all");
        assertEquals(View.VISIBLE, dashboard.filterModalLayout.getVisibility());
        // Builds the Medan checkbox row through the adapter and clicks it, as a user tick would.
        // Apply then closes the modal and reloads the list, leaving one voucher.
        View medan = dashboard.checkboxAdapter.getView(dashboard.checkboxItems.indexOf(dashboard.checkboxItems.stream()
                .filter(item -> item.key.equals("Medan")).findFirst().get()), null, dashboard.checkboxListView);
        medan.performClick();
        dashboard.applyButton.performClick();
        assertEquals(View.GONE, dashboard.filterModalLayout.getVisibility());
        await(() -> dashboard.poinListView.getVisibility() == View.VISIBLE);
        assertEquals(List.of("Langganan musik 1 bulan"), titles(dashboard));
    }

    @Test
    public void dashboardShowsTheErrorDialogWhenTheCategoriesCannotBeLoaded() throws Exception {
        // Port 1 on localhost refuses connections, so the category request fails. stopServer
        // clears this property after the test.
        System.setProperty("app.server", "http://127.0.0.1:1");
        PoinDashboardActivity dashboard = start(PoinDashboardActivity.class, new Intent().putExtra("poinRegular", "1.250 POIN"));
        await(() -> ShadowDialog.getLatestDialog() != null);
        // Once the error dialog appears, both shimmer placeholders must be gone.
        assertEquals(View.GONE, dashboard.tabShimmer.getVisibility());
        assertEquals(View.GONE, dashboard.listShimmer.getVisibility());
    }

    @Test
    public void preferencesMoveCategoriesBetweenOneAndFiveChosenAndSave() throws Exception {
        // Uses the server's own category list, with hiburan already chosen.
        Intent intent = new Intent()
                .putExtra("allCategories", api.getCategories().execute().body().toString())
                .putExtra("preferenceCategories", "[\"hiburan\"]");
        PoinPreferenceActivity preferences = start(PoinPreferenceActivity.class, intent);
        // Clicking the only chosen category leaves it chosen, so at least one must stay.
        preferences.chosenAdapter.getView(0, null, preferences.chosenGrid).performClick();
        assertEquals(1, preferences.chosenCategories.size());
        // Five clicks on the first available slot each try to add a category, but the chosen count
        // stops at 5. With 2 categories left available, the server offers 7 in total: hiburan plus
        // 4 added, and the fifth click is refused.
        for (int i = 0; i < 5; i++) {
            preferences.availableAdapter.getView(0, null, preferences.availableGrid).performClick();
        }
        assertEquals(5, preferences.chosenCategories.size());
        assertEquals(2, preferences.availableCategories.size());
        preferences.ubahButton.performClick();
        await(preferences::isFinishing);
        // Saving sends the categories in the order they were picked, then finishes with RESULT_OK.
        assertEquals(List.of("hiburan", "kuliner", "belanja", "perjalanan", "kesehatan"), member.preferences);
        assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());

        // When hiburan is the only category on offer, the screen finishes as soon as it starts.
        intent.putExtra("allCategories", "[{\"id\":\"hiburan\"}]");
        assertTrue(start(PoinPreferenceActivity.class, intent).isFinishing());
    }

    @Test
    public void detailsRedeemWhenTheBalanceSufficesElseOfferTopUp() throws Exception {
        // The locally stored current_poin and the server balance both start at 100, so the screen
        // and the server agree before redeeming.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_poin", 100).apply();
        member.poin = 100;
        // V05 costs 30. Confirming the modal opens the result screen and lowers both balances from
        // 100 to 70.
        PoinDetailsActivity details = start(PoinDetailsActivity.class, new Intent().putExtra("data", voucher("V05").toString()));
        details.beliLayout.performClick();
        TextView title = details.findViewById(R.id.modal_generic_title);
        assertEquals("Konfirmasi Penukaran", title.getText().toString());
        details.findViewById(R.id.button_modal_layout).performClick();
        assertEquals(PoinResponseActivity.class.getName(), next(details));
        assertEquals(70, member.poin);
        assertEquals(70, PreferenceManager.getDefaultSharedPreferences(context).getInt("current_poin", 0));

        // V03 costs more than the 70 left. The same button shows a failure modal whose button
        // opens DashboardActivity at page 1, and the server balance stays at 70.
        PoinDetailsActivity expensive = start(PoinDetailsActivity.class, new Intent().putExtra("data", voucher("V03").toString()));
        expensive.beliLayout.performClick();
        assertEquals("Redeem POIN Gagal", ((TextView) expensive.findViewById(R.id.modal_generic_title)).getText().toString());
        expensive.findViewById(R.id.button_modal_layout).performClick();
        Intent topUp = shadowOf(expensive).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals(1, topUp.getIntExtra("page", 0));
        assertEquals(70, member.poin);
    }

    @Test
    public void resultShowsTheTransactionAndLeadsToHistoryOrHome() throws Exception {
        // Extras as the result screen reads them: the response JSON carries the transaction id,
        // and failure is the string false.
        Intent intent = new Intent().putExtra("data", voucher("V05").toString())
                .putExtra("response", "{\"transactionId\":\"POIN000042\"}").putExtra("response_code", "200")
                .putExtra("failure", "false").putExtra("type", "poin").putExtra("paymentMethod", "poin");
        PoinResponseActivity result = start(PoinResponseActivity.class, intent);
        assertEquals("No Transaksi #POIN000042", result.transactionLabel.getText().toString());
        assertEquals(context.getString(R.string.payment_success_title), result.titleText.getText().toString());
        // Gratis ongkir is V05's title, taken from the data extra.
        assertEquals("Gratis ongkir", result.packageText.getText().toString());
        result.whiteButtonLayout.performClick();
        assertEquals(PoinHistoryActivity.class.getName(), next(result));

        // A fresh screen is needed because the first one has already launched history.
        PoinResponseActivity again = start(PoinResponseActivity.class, intent);
        again.beliLayout.performClick();
        assertEquals(DashboardActivity.class.getName(), next(again));

        // The transaction number still shows when the failure extra is missing.
        intent.removeExtra("failure");
        assertEquals("No Transaksi #POIN000042", start(PoinResponseActivity.class, intent).transactionLabel.getText().toString());
    }

    @Test
    public void historyShowsActiveAndUsedVouchersAndTheBalanceChanges() throws Exception {
        // Redeems V05 and V09 through the API, then marks only V09's code as used. This leaves one
        // active voucher and one used voucher.
        for (String keyword : new String[]{"V05", "V09"}) {
            HashMap<String, Object> body = new HashMap<>();
            body.put("keyword", keyword);
            String code = api.redeemPoin(body).execute().body().get("code").getAsString();
            if (keyword.equals("V09")) assertTrue(poin.use(MSISDN, code));
        }
        PoinHistoryActivity history = start(PoinHistoryActivity.class, new Intent());
        await(() -> history.getActivePoinList().getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays the list out
        assertEquals("Gratis ongkir", history.getActivePoinItems().get(0).title);
        assertEquals(1, history.getActivePoinItems().size());

        history.getUsedLogo().performClick();
        await(() -> history.getUsedPoinList().getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView active = history.getActivePoinList();
        assertSame(active, active.getChildAt(active.getChildCount() - 1).getParent()); // each list keeps its own footer
        assertEquals("Konsultasi dokter online", history.getUsedPoinItems().get(0).title);
        assertEquals(1, history.getUsedPoinItems().size());

        history.getDetailLogo().performClick();
        await(() -> history.getPoinDetailList().getVisibility() == View.VISIBLE);
        // Both redemptions fall into one group, newest first: V09 at -70, then V05 at -30 (the 30
        // seen in the details test).
        assertEquals(1, history.getGroupTitles().size());
        assertEquals(List.of("-70 POIN", "-30 POIN"), history.getGroupChildren().get(history.getGroupTitles().get(0))
                .stream().map(item -> item.poin).collect(Collectors.toList()));
    }

    @Test
    public void activationCallsTheServerAndShowsTheStatusScreen() throws Exception {
        // An inactive member with no points is sent from the dashboard straight to the activation
        // screen.
        member.active = false;
        member.poin = 0;
        assertEquals(PoinActivateNowActivity.class.getName(), next(start(PoinDashboardActivity.class, new Intent())));

        PoinActivateNowActivity activateNow = start(PoinActivateNowActivity.class, new Intent());
        // Activating sets the server record active and credits PoinRoutes.WELCOME_POIN.
        activateNow.activateButton.performClick();
        assertEquals(PoinActivationStatus.class.getName(), next(activateNow));
        assertTrue(member.active);
        assertEquals(PoinRoutes.WELCOME_POIN, member.poin);

        PoinActivationStatus status = start(PoinActivationStatus.class, new Intent());
        status.lihatPoinLayout.performClick();
        assertEquals(PoinDashboardActivity.class.getName(), next(status));
    }
}
