/*
 * Shows the result of a purchase from string extras supplied by PaymentPinActivity: a success or
 * failure header, package details, target number, timestamp and analytics events. onCreate binds
 * the views and then calls parseIntentData, which must come first because populateViews reads the
 * packageData, responseCode, type, response and msisdn it sets. Success depends only on
 * responseCode being 200, not on the "failure" extra. The back key and the button both clear the
 * task and open DashboardActivity, so the payment screens cannot be reached again by going back.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.ViewHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import client.mobile.common.util.MsisdnFormatter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentResponseActivity extends BaseActivity {

    public ImageView logoImage, packageLogo, gatewayLogo;
    public TextView titleText, subtitleText, dateText, transactionLabel, packageName, validityText, priceText, targetNumber, pointsText;
    public JSONObject packageData;
    /**
     * Set from the "response_code" extra; only the value 200 turns the screen into a success.
     */
    public int responseCode = 0;
    /**
     * Starts true and becomes false only in the 200 branch of populateViews, which then decides
     * which analytics event is logged.
     */
    public boolean isFailure = true;
    public FirebaseAnalytics analytics;
    /**
     * transactionNo stays "" unless the response is a success, so the failure event logs an empty
     * transaction_no.
     */
    public String type, response, transactionNo = "", msisdn;
    public RelativeLayout beliLayout;
    /**
     * Filled from "cost" or "numericPrice" depending on type; it stays 0 when type is null.
     */
    public int price;
    public Intent intent;

    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(getApplicationContext(), DashboardActivity.class);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task before the
        // dashboard starts, so back from the dashboard does not return to this result.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }
        setContentView(R.layout.activity_payment_response);
        intent = getIntent();
        logoImage = findViewById(R.id.payment_response_logo);
        titleText = findViewById(R.id.payment_title);
        subtitleText = findViewById(R.id.payment_subtitle);
        dateText = findViewById(R.id.pembayaran_response_tanggal);
        packageLogo = findViewById(R.id.pembayaran_response_logo_paket);
        gatewayLogo = findViewById(R.id.pembayaran_response_gateway_logo);
        transactionLabel = findViewById(R.id.pembayaran_transaksi_label);
        packageName = findViewById(R.id.payment_response_package);
        targetNumber = findViewById(R.id.payment_response_no_tujuan);
        validityText = findViewById(R.id.payment_response_masa_berlaku);
        priceText = findViewById(R.id.payment_response_price);
        LinearLayout poinView = findViewById(R.id.poin_view);
        pointsText = findViewById(R.id.poin_value);
        RelativeLayout loadingLayout = findViewById(R.id.loading_layout);

        beliLayout = findViewById(R.id.beli_layout);
        // A JSONException from either call stops filling the views partway through. The button
        // listener is registered after this try, so the user can still leave.
        try {
            parseIntentData();
            populateViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        beliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDashboard();
            }
        });
    }

    public final void goToDashboard() {
        Intent homeIntent = new Intent(getApplicationContext(), DashboardActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, getString(R.string.payment_response_screen), null);
        Bundle eventParam = new Bundle();
        eventParam.putString("previous_event", app.getPreviousEvent());
        // Reads the extras again instead of the parsed fields; getExtras is expected to be
        // non-null because this screen is started with extras.
        eventParam.putString("paymentMethod", getIntent().getExtras().getString("paymentMethod"));
        eventParam.putString("isFailure", getIntent().getExtras().getString("failure"));
        analytics.logEvent(getString(R.string.payment_response_screen), eventParam);
    }

    /**
     * Copies the extras into fields. response_code arrives as a decimal string, so "200" becomes
     * 200, and the failure flag is compared with the exact text "true".
     */
    public final void parseIntentData() throws JSONException {
        packageData = new JSONObject(intent.getExtras().getString("data"));
        responseCode = Integer.parseInt(intent.getExtras().getString("response_code"));
        boolean failure = intent.getExtras().getString("failure").equals("true");
        type = intent.getExtras().getString("type");
        String paymentMethod = intent.getExtras().getString("paymentMethod");
        response = intent.getExtras().getString("response");
        msisdn = intent.getExtras().getString("bMsisdn");
    }

    public final void populateViews() throws JSONException {
        // hh is a 12-hour clock with an AM/PM marker, so 14:05 shows as 02:05 PM followed by
        // day/month/year. The time is when this screen opens.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a dd/MM/yyyy");
        String currentDateandTime = sdf.format(new Date());
        dateText.setText(currentDateandTime);
        String targetMsisdn;
        // Uses the same rule as the PIN screen: with no gift number, the app user's own number is
        // shown.
        if (msisdn == null || msisdn.isEmpty()) {
            targetMsisdn = app.getMsisdn(getApplicationContext());
        } else {
            targetMsisdn = msisdn;
        }
        targetNumber.setText(MsisdnFormatter.format(targetMsisdn));
        String paymentMethod = intent.getExtras().getString("paymentMethod");
        gatewayLogo.setImageDrawable(getResources().getDrawable(ViewHelper.drawableFor(paymentMethod)));
        // The package logo stays hidden unless a type branch sets one, so a null type leaves it
        // invisible and every package field blank.
        packageLogo.setVisibility(View.INVISIBLE);
        if (type != null) {
            // Packages of type "pulsa" read convertedValue, expiryExtended plus " hari",
            // convertedCost and cost; all others read name, productLength, price, category and
            // numericPrice. The getString and getInt calls throw when a key is absent, while
            // optString falls back to "".
            if (type.equals("pulsa")) {
                String convertedValue = packageData.getString("convertedValue");
                packageName.setText("Examplecell ".concat(convertedValue));
                validityText.setText(packageData.optString("expiryExtended").concat(" hari"));
                priceText.setText(packageData.optString("convertedCost"));
                packageLogo.setImageDrawable(getResources().getDrawable(ViewHelper.drawableFor("airtime")));
                packageLogo.setVisibility(View.VISIBLE);
                price = packageData.getInt("cost");
                // A null fallback lets a missing "poin" key leave pointsText untouched.
                String poin = packageData.optString("poin", null);
                if (poin != null) {
                    pointsText.setText(packageData.getString("poin"));
                }
            } else {
                String packageNameText = packageData.getString("name");
                packageName.setText(packageNameText);
                validityText.setText(packageData.getString("productLength"));
                priceText.setText(packageData.optString("price"));
                // The category is lowercased before it is used as the key for the package logo.
                String category = packageData.getString("category").toLowerCase();
                packageLogo.setImageDrawable(getResources().getDrawable(ViewHelper.drawableFor(category)));
                packageLogo.setVisibility(View.VISIBLE);
                price = packageData.getInt("numericPrice");
            }
        }

        // Only exactly 200 counts as success; any other code, including other 2xx values, takes
        // the failure branch.
        if (responseCode == 200) {
            isFailure = false;
            logoImage.setImageDrawable(getResources().getDrawable(ViewHelper.drawableFor("paymentSuccess")));
            titleText.setText(getResources().getString(R.string.payment_success_title));
            subtitleText.setText(getResources().getString(R.string.payment_success_description));
            // In this branch, response holds the JSON body and must contain transactionId. For
            // example, "abc" becomes "No Transaksi #abc".
            JSONObject transactionObj = new JSONObject(response);
            transactionNo = "No Transaksi ".concat("#".concat(transactionObj.getString("transactionId")));
            transactionLabel.setText(transactionNo);
        } else {
            logoImage.setImageDrawable(getResources().getDrawable(ViewHelper.drawableFor("paymentFail")));
            titleText.setText(getResources().getString(R.string.payment_failed_title));
            // For a 400, response is parsed as JSON, and its non-empty "message" replaces the
            // generic failure description.
            if (responseCode == 400) {
                JSONObject transactionObj = new JSONObject(response);
                if (!transactionObj.optString("message").isEmpty()) {
                    subtitleText.setText(transactionObj.optString("message"));
                } else {
                    subtitleText.setText(getResources().getString(R.string.payment_failed_description));
                }
            } else {
                subtitleText.setText(getResources().getString(R.string.payment_failed_description));
            }
        }

        analytics.setCurrentScreen(this, getResources().getString(R.string.payment_response_screen), null);
        Bundle eventParam = new Bundle();
        // The failure event records the package id, name, category, expiry, price as a double,
        // transaction number and payment method. Its category is "CREDIT" for pulsa and the
        // package's own category otherwise. A separate purchaseButton_click event is also logged
        // through the app helper.
        if (isFailure) {
            String itemID = packageData.getString("id");
            eventParam.putString("package_id", itemID);
            String packageCategory = "CREDIT";
            String expiryDate;
            if (type.equals("pulsa")) {
                String packageNameFinal = packageData.getString("convertedValue");
                eventParam.putString("package_name", packageNameFinal);
                eventParam.putString("package_category", packageCategory);
                expiryDate = packageData.optString("expiryExtended").concat(" hari");
            } else {
                String packageNameFinal = packageData.getString("name");
                eventParam.putString("package_name", packageNameFinal);
                packageCategory = packageData.getString("category");
                eventParam.putString("package_category", packageCategory);
                expiryDate = packageData.getString("productLength");
            }
            eventParam.putString("expiry_date", expiryDate);
            eventParam.putDouble("total_amount", price);
            eventParam.putString("transaction_no", transactionNo);
            eventParam.putString("payment_method", intent.getExtras().getString("paymentMethod"));
            app.logEvent(getApplicationContext(), "purchaseButton_click");
            analytics.logEvent("purchaseFailed_load", eventParam);
        } else {

            // The success path builds one item bundle, wraps it in the "items" list and adds
            // order-level fields. These are the value, a tax and shipping of 0, IDR currency and
            // coupon "N/A", all logged as ecommerce_purchase.
            Bundle pointsParam = new Bundle();
            String itemID = packageData.getString("id");
            pointsParam.putString("item_id", itemID);
            // Uses "name" when present and "convertedValue" otherwise, so both package shapes get
            // an item name.
            String packageNameFinal = packageData.optString("name", packageData.optString("convertedValue"));
            pointsParam.putString("item_name", packageNameFinal);
            // The default "CREDIT" matches the category the failure event uses for pulsa packages.
            String itemsCategory = packageData.optString("category", "CREDIT");
            pointsParam.putString("item_category", itemsCategory);
            String itemsVariants = packageData.optString("highlightedBonus");
            pointsParam.putString("item_variant", itemsVariants);
            String itemsBrand = "Examplecell";
            pointsParam.putString("item_brand", itemsBrand);
            double priceParam = price;
            pointsParam.putDouble("price", priceParam);
            String currency = "IDR";
            pointsParam.putString("currency", currency);

            ArrayList<Bundle> items = new ArrayList<>();
            items.add(pointsParam);

            Bundle paramItems = new Bundle();
            paramItems.putParcelableArrayList("items", items);
            paramItems.putString("transaction_id", transactionNo);
            String affiliation = "Examplecell Mobile";
            paramItems.putString("affiliation", affiliation);
            double value = price;
            paramItems.putDouble("value", value);
            paramItems.putDouble("tax", 0);
            paramItems.putDouble("shipping", 0);
            paramItems.putString("currency", currency);
            String coupon = "N/A";
            paramItems.putString("coupon", coupon);

            analytics.logEvent("ecommerce_purchase", paramItems);
            // A second success event is logged with no parameters.
            analytics.logEvent("purchaseSuccess_load", null);
        }
    }
}
