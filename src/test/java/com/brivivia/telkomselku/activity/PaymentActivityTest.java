/*
 * Drives the checkout, PIN entry and payment result screens against the local server. It checks
 * both what the screens show and the balances and purchases that PaymentRoutes records. Before
 * each test, signIn() requests a login link, verifies its token and saves the access token and
 * number, so the screens run as a logged-in user. checkout() builds the checkout from a product
 * known to the server and waits until its method list exists. Rows are then read and clicked
 * through the list's adapter, and result() opens the result screen from the intent the checkout
 * started. RecordingAnalytics, installed as a shadow, collects the names of the events the screens
 * log.
 */
package com.brivivia.telkomselku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import core.ui.adapter.PaymentMethodAdapter;
import core.ui.model.purchase.PurchaseType;
import analytics.RecordingAnalytics;
import server.DashboardRoutes;
import server.PaymentRoutes;

/** Checkout, LinkAja PIN and the payment result, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAnalytics.class, instrumentedPackages = "com.google.firebase.analytics")
public class PaymentActivityTest extends WithStandInServer {

    private static final String MSISDN = "6281234567890";

    /** Records the analytics events that the screens log. */
    private final Context context = RuntimeEnvironment.getApplication();
    private PaymentRoutes payments;

    @Before
    public void signIn() throws Exception {
        payments = PaymentRoutes.of(server);
        // The event list is static, so it is cleared before each test; otherwise events from an
        // earlier test would satisfy the contains checks.
        RecordingAnalytics.events.clear();
        ApiService api = new ApiManager(context).getClient(false, false).create(ApiService.class);
        HashMap<String, Object> body = new HashMap<>();
        body.put("msisdn", MSISDN);
        api.requestLogin(body).execute();
        String link = legacyApi.sms.get(MSISDN).get(0);
        // The token is everything after "token="; the +6 skips those six characters. For example,
        // a link ending in ?token=abc gives "abc".
        body.put("token", link.substring(link.indexOf("token=") + 6));
        // The access token is read from the accessToken field of the verify response, and "false"
        // is stored as the postpaid status.
        app.saveLogin(context, api.verifyLogin(body).execute().body().get("accessToken").getAsString(), "false");
        app.saveMsisdn(context, MSISDN);
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The checkout of the stand-in's credit or package, once its methods and balances are listed. */
    private PaymentActivity checkout(String productId) throws InterruptedException {
        // Ids found in the server's products map are checked out under key "pulsa" with that
        // product's data. Any other id is looked up as a package offer through DashboardRoutes and
        // checked out under "paket".
        boolean pulsa = payments.products.containsKey(productId);
        String data = (pulsa ? payments.products.get(productId) : DashboardRoutes.of(server).offerJson(productId)).toString();
        Intent intent = new Intent(context, PaymentActivity.class).putExtra("data", data)
                .putExtra("key", pulsa ? "pulsa" : "paket").putExtra("purchaseType", PurchaseType.SELF)
                .putExtra("bMsisdn", "").putExtra("itemList", "shop").putExtra("position", "1");
        PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // Waits until paymentAdapter is set, so that methods() and choose() never read a list
        // without an adapter.
        await(() -> activity.paymentAdapter != null);
        return activity;
    }

    /** The method rows as shown: "label balance". */
    private static List<String> methods(PaymentActivity activity) {
        ListView list = activity.findViewById(R.id.pembayaran_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter rather than taken from the ListView's
            // children, so they do not need to be laid out on screen.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.payment_method_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.payment_method_balance)).getText());
        }
        return rows;
    }

    private static void choose(PaymentActivity activity, int position) {
        ListView list = activity.findViewById(R.id.pembayaran_list_view);
        // The click goes to a row view fresh from the adapter. The selection must therefore be
        // handled by a listener on the row itself, not by a ListView item click.
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static PaymentResponseActivity result(Intent intent) {
        return Robolectric.buildActivity(PaymentResponseActivity.class, intent).setup().get();
    }

    @Test
    public void airtimePurchaseLowersTheBalanceAndTheResultGoesBackToTheDashboard() throws Exception {
        PaymentActivity activity = checkout("101");
        // Row 0 is the PIN method and row 1 is airtime; this test pays with row 1.
        assertEquals(List.of("LinkAja Rp 100.000", "Pulsa Rp50.000"), methods(activity));
        assertEquals("Beli Paket", text(activity, R.id.add_credit));

        choose(activity, 1);
        activity.findViewById(R.id.beli_layout).performClick();
        Intent sent = nextStarted(activity);
        assertEquals("200", sent.getStringExtra("response_code"));
        // After the purchase, the server is expected to hold 25000 of airtime for the number, down
        // from the Rp50.000 listed.
        assertEquals(25000, (int) payments.airtime.get(MSISDN));
        assertEquals("airtime", payments.purchases.get(0).get("payment").getAsString());

        PaymentResponseActivity done = result(sent);
        assertEquals(context.getString(R.string.payment_success_title), text(done, R.id.payment_title));
        assertEquals("No Transaksi #" + payments.purchases.get(0).get("transactionId").getAsString(),
                text(done, R.id.pembayaran_transaksi_label));
        assertTrue(RecordingAnalytics.events.contains("ecommerce_purchase"));

        // Back on the result screen is expected to start the dashboard.
        done.onBackPressed();
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals("com.brivivia.telkomselku.activity.DashboardActivity", home.getComponent().getClassName());
    }

    @Test
    public void tooLittleAirtimeIsRefusedOnTheCheckout() throws Exception {
        // Product 102 is expected to be refused on the screen itself. The dialog is read without
        // waiting, no screen starts and the server records no purchase.
        PaymentActivity activity = checkout("102");
        choose(activity, 1);
        activity.findViewById(R.id.beli_layout).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tambahkan pulsa anda untuk digunakan sebagai metode pembayaran anda",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(payments.purchases.isEmpty());
    }

    @Test
    public void aRefusalByTheServerShowsTheFailedResultWithItsMessage() throws Exception {
        PaymentActivity activity = checkout("101");
        // Airtime is cut to 1000 after the methods are listed, so the screen still allows the
        // purchase. The refusal comes from the server, and its message appears as the subtitle on
        // the failed result screen.
        payments.airtime.put(MSISDN, 1000);
        choose(activity, 1);
        activity.findViewById(R.id.beli_layout).performClick();

        PaymentResponseActivity done = result(nextStarted(activity));
        assertEquals(context.getString(R.string.payment_failed_title), text(done, R.id.payment_title));
        assertEquals("Saldo pulsa tidak mencukupi", text(done, R.id.payment_subtitle));
        assertTrue(RecordingAnalytics.events.contains("purchaseFailed_load"));
    }

    @Test
    public void aCheckoutWithoutProductDataShowsTheErrorDialog() {
        // Only the key extra is given, with no data, which is expected to bring up the default
        // error dialog.
        Robolectric.buildActivity(PaymentActivity.class, new Intent(context, PaymentActivity.class).putExtra("key", "paket")).setup();
        assertEquals(context.getString(R.string.error_detail_default),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void linkAjaAsksForThePinAndOnlyTheRightOnePays() throws Exception {
        // PULSA10 is in the products map, so it checks out as credit with a single method listed.
        // Buy is pressed without choosing a row and is expected to lead to the PIN screen.
        PaymentActivity activity = checkout("PULSA10");
        assertEquals(List.of("LinkAja Rp 100.000"), methods(activity));
        activity.findViewById(R.id.beli_layout).performClick();
        Intent toPin = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentPinActivity.class.getName(), toPin.getComponent().getClassName());

        PaymentPinActivity pin = Robolectric.buildActivity(PaymentPinActivity.class, toPin).setup().get();
        // A wrong PIN is expected to show the server's "PIN LinkAja salah" message and record no
        // purchase.
        pin.pinView.setText("654321");
        pin.findViewById(R.id.beli_layout).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("PIN LinkAja salah",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(payments.purchases.isEmpty());

        // START_PIN is the PIN that the server accepts, so this second press pays.
        pin.pinView.setText(PaymentRoutes.START_PIN);
        pin.findViewById(R.id.beli_layout).performClick();
        PaymentResponseActivity done = result(nextStarted(pin));
        assertEquals(context.getString(R.string.payment_success_title), text(done, R.id.payment_title));
        assertEquals("Examplecell Pulsa 10.000", text(done, R.id.payment_response_package));
        assertTrue(RecordingAnalytics.events.contains("ecommerce_purchase"));
        // The successful payment is expected to leave 89000 in the PIN method and 60000 of airtime
        // for the number.
        assertEquals(89000, (int) payments.linkAja.get(MSISDN));
        assertEquals(60000, (int) payments.airtime.get(MSISDN));
    }
}
