/*
 * Shows the result of a point redemption whose details arrive as intent extras, then offers two
 * ways out that both reset the task. onCreate binds the views, then calls parseIntentData to fill
 * responseCode, dataJson, type and response, then calls showPaymentResult, which reads those
 * fields, so this order must hold. Item details and analytics fields are filled only when a type
 * extra is present. A success or failure event is then logged with those fields. The back button
 * leads to the dashboard just as the home button does.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.ViewHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.support.helper.bundle.BundleHelper;
import client.mobile.common.util.MsisdnFormatter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PoinResponseActivity extends BaseActivity {

    /**
     * Parsed from the "response_code" extra, which must be present and numeric; 200 means success,
     * 400 may show a server message, and any other value shows the generic failure text.
     */
    public int responseCode;
    /**
     * Stays empty unless the result is 200; a server transactionId of "123" becomes "No Transaksi
     * #123".
     */
    public String transactionId = "";
    /**
     * Any non-null value turns on the item detail block in showPaymentResult.
     */
    public String type;

    public Intent intent;
    public JSONObject dataJson;
    public String response;
    public ImageView logoImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView dateText;
    public ImageView packageLogo;
    public ImageView gatewayLogo;
    public TextView transactionLabel;
    public TextView packageText;
    public TextView phoneText;
    public TextView expiryText;
    public TextView priceText;
    /**
     * Replaced again in onCreate; when type is null it stays empty, and the success or failure
     * event is logged without item fields.
     */
    public Bundle analyticsBundle = new Bundle();
    public RelativeLayout beliLayout;
    public RelativeLayout whiteButtonLayout;

    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        // The light status bar flag makes the status bar icons dark so they stay visible on the
        // white bar color set below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The getColor overload that takes a Theme exists only from API 23, so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
            }
        }

        // findViewById below returns views from this layout, so it must be set first.
        setContentView(R.layout.activity_payment_response);

        intent = getIntent();
        analyticsBundle = new Bundle();

        RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        logoImage = (ImageView) findViewById(R.id.payment_response_logo);
        titleText = (TextView) findViewById(R.id.payment_title);
        subtitleText = (TextView) findViewById(R.id.payment_subtitle);
        dateText = (TextView) findViewById(R.id.pembayaran_response_tanggal);
        packageLogo = (ImageView) findViewById(R.id.pembayaran_response_logo_paket);
        gatewayLogo = (ImageView) findViewById(R.id.pembayaran_response_gateway_logo);
        transactionLabel = (TextView) findViewById(R.id.pembayaran_transaksi_label);
        packageText = (TextView) findViewById(R.id.payment_response_package);
        phoneText = (TextView) findViewById(R.id.payment_response_no_tujuan);
        expiryText = (TextView) findViewById(R.id.payment_response_masa_berlaku);
        priceText = (TextView) findViewById(R.id.payment_response_price);
        beliLayout = (RelativeLayout) findViewById(R.id.beli_layout);
        whiteButtonLayout = (RelativeLayout) findViewById(R.id.whiteButton);
        whiteButtonLayout.setVisibility(View.VISIBLE);

        // showPaymentResult depends on the fields parseIntentData sets; a JSONException in either
        // skips the remaining steps and leaves the screen partly filled.
        try {
            parseIntentData();
            showPaymentResult();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Listeners are attached after the try block, so both buttons still work when parsing
        // fails.
        beliLayout.setOnClickListener(v -> clickDashboardButton(PoinResponseActivity.this));
        whiteButtonLayout.setOnClickListener(v -> clickPoinButton(PoinResponseActivity.this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the screen event is logged again each time;
        // it needs the launching intent to carry extras.
        analytics.setCurrentScreen(this, getString(R.string.payment_response_screen), null);
        Bundle screenViewBundle = new Bundle();
        screenViewBundle.putString("previous_event", app.getPreviousEvent());
        screenViewBundle.putString("paymentMethod", getIntent().getExtras().getString("paymentMethod"));
        screenViewBundle.putString("isFailure", getIntent().getExtras().getString("failure"));
        analytics.logEvent(getString(R.string.payment_response_screen), screenViewBundle);
    }

    /**
     * Static wrappers that the click lambdas call with the activity instance.
     */
    public static void clickPoinButton(PoinResponseActivity activity) {
        activity.goToPoinHistory();
    }

    /**
     * Logs the click, then opens point history with NEW_TASK and CLEAR_TASK, which removes every
     * activity in the back stack; finish closes this one as well.
     */
    public final void goToPoinHistory() {
        Bundle bundle = BundleHelper.bundleOf("button_name", "Kembali ke POIN");
        analytics.logEvent(getString(R.string.poinRedeemMenu_click), bundle);
        Intent intent = new Intent(getApplicationContext(), PoinHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public static void clickDashboardButton(PoinResponseActivity activity) {
        activity.goToDashboard();
    }

    /**
     * Same flow as goToPoinHistory, but it logs a different button name and opens the dashboard.
     */
    public final void goToDashboard() {
        Bundle bundle = BundleHelper.bundleOf("button_name", "Kembali ke Beranda");
        analytics.logEvent(getString(R.string.poinRedeemMenu_click), bundle);
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Back never returns to the previous screen; it always goes to the dashboard with a cleared
     * task.
     */
    @Override
    public void onBackPressed() {
        goToDashboard();
    }

    public final void parseIntentData() throws JSONException {
        // The "data" extra must be JSON object text; malformed text throws JSONException, which
        // the catch in onCreate handles.
        dataJson = new JSONObject(intent.getExtras().getString("data"));
        responseCode = Integer.parseInt(intent.getExtras().getString("response_code"));
        "failure".equals(intent.getExtras().getString("failure"));

        type = intent.getExtras().getString("type");
        intent.getExtras().getString("paymentMethod");
        // Raw server response text, parsed only in showPaymentResult.
        response = intent.getExtras().getString("response");

    }


    /**
     * Must run after parseIntentData, because it reads dataJson, type, responseCode and response.
     */
    public final void showPaymentResult() throws JSONException {
        // The stamp is the device's current time, not a time sent with the transaction. hh is the
        // 12-hour field that goes with the am/pm marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a dd/MM/yyyy");
        Date date = new Date();

        dateText.setText(simpleDateFormat.format(date));

        // The number shown comes from the app's stored MSISDN, not from the transaction data.
        phoneText.setText(MsisdnFormatter.format(app.getMsisdn(getApplicationContext())));
        gatewayLogo.setImageDrawable(getResources().getDrawable(ViewHelper.drawableFor("love")));

        if (type != null) {
            packageLogo.setVisibility(View.INVISIBLE);
            // getString throws JSONException when title, expiry_period, id or category is missing,
            // while optString gives "" for a missing convertedPoin.
            packageText.setText(dataJson.getString("title"));
            expiryText.setText(dataJson.getString("expiry_period"));
            priceText.setText(dataJson.optString("convertedPoin"));
            packageLogo.setImageDrawable(getResources().getDrawable(ViewHelper.drawableFor("ticket")));
            packageLogo.setVisibility(View.VISIBLE);
            dataJson.optInt("poin");

            // These fields are sent with whichever result event is logged below.
            analyticsBundle.putString("poin_name", dataJson.getString("title"));
            analyticsBundle.putString("poin_id", dataJson.getString("id"));
            analyticsBundle.putString("poin_price", dataJson.optString("convertedPoin"));
            analyticsBundle.putString("poin_category", dataJson.getString("category"));
        }

        // Only 200 counts as success; the response must then be JSON with a transactionId, or
        // getString throws and the success event is not logged.
        if (responseCode == 200) {
            logoImage.setImageDrawable(getResources().getDrawable(ViewHelper.drawableFor("paymentSuccess")));
            titleText.setText(getResources().getString(R.string.payment_success_title));
            subtitleText.setText(getResources().getString(R.string.voucher_activation_label));
            JSONObject responseObject = new JSONObject(response);

            transactionId = "No Transaksi " + "#" + responseObject.getString("transactionId");
            transactionLabel.setText(transactionId);

            // poinRedeemSuccess_view
            analytics.logEvent(getString(R.string.poinRedeemSuccess_view), analyticsBundle);
        } else {
            logoImage.setImageDrawable(getResources().getDrawable(ViewHelper.drawableFor("paymentFail")));
            titleText.setText(getResources().getString(R.string.payment_failed_title));
            JSONObject responseObject;
            // A 400 shows the server text here, and the generic failure text when it has no
            // "message". Other non-200 codes never parse the response and show the generic text.
            if(responseCode == 400
                    && !(responseObject = new JSONObject(response)).optString("message").isEmpty()){
                subtitleText.setText(responseObject.optString("message"));
            }else{
                subtitleText.setText(getResources().getString(R.string.payment_failed_description));
            }

            // poinRedeemFailed_view
            analytics.logEvent(getString(R.string.poinRedeemFailed_view), analyticsBundle);
        }
    }
}
