/*
 * Collects a payment PIN, encrypts it, and submits it with the package id and beneficiary number
 * through a Retrofit call, then passes the outcome to PaymentResponseActivity. onCreate binds the
 * views and calls loadIntentData, which parses the "data" extra into packageData and builds
 * apiService; submitPayment dereferences both, so it depends on that setup having succeeded. A
 * successful response, and any error code other than 400 and 401, opens the response screen with
 * the purchase extras forwarded, while a 400 stays here and shows a dialog. The pending request is
 * kept in paymentCall so onDestroy can cancel it.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.DialogHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import client.mobile.common.util.MsisdnFormatter;

import com.chaos.view.PinView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPinActivity extends BaseActivity {

    public ImageView navIcon;
    public PinView pinView;
    public RelativeLayout beliLayout;
    public ApiService apiService;
    public FirebaseAnalytics analytics;
    /**
     * Holds the latest payment request and is replaced on each submit; onDestroy reads it to
     * cancel a request that is still in flight.
     */
    public Call<JsonObject> paymentCall;
    public RelativeLayout loadingLayout;
    public ApiManager apiClient;
    public Intent intent;
    /**
     * Parsed from the "data" extra; its "id" becomes creditId in the request, and its string form
     * is forwarded on success.
     */
    public JSONObject packageData;
    /**
     * A non-empty bMsisdn makes the purchase a gift to that number; null or empty means the user's
     * own number.
     */
    public String type, paymentMethod, bMsisdn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_payment_pin);
        // If the "data" extra is not valid JSON, loadIntentData throws here, the exception is only
        // printed, and the buy listener below is never registered.
        try {
            loadingLayout = findViewById(R.id.loading_layout);
            pinView = findViewById(R.id.pinView);
            beliLayout = findViewById(R.id.beli_layout);
            // The light status bar flag gives dark icons on the white bar. The themed getColor
            // needs API 23, so API 21 and 22 use the one-argument form, and older versions leave
            // the bar colour unchanged.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
            }
            navIcon = findViewById(R.id.atom_icon_navigation_bar);
            navIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Must run before the buy button can submit, because it sets packageData and
            // apiService. When the "data" extra is missing, it disables beliLayout instead.
            loadIntentData();
            beliLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        submitPayment();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a four-key payload (pin, creditId, mode, msisdnBeneficiary) and enqueues payWithPin.
     * The loading overlay stays up until one of the callbacks hides it.
     */
    public final void submitPayment() throws UnsupportedEncodingException, JSONException {
        HashMap<String, Object> payload = new HashMap<>();
        String pin = pinView.getText().toString(), finalPin = "";
        // The PIN is sent Blowfish-encrypted and Base64-encoded
        try {
            // The key bytes come from this string in the platform default charset. The
            // transformation "Blowfish" without a mode or padding leaves those choices to the
            // provider's defaults.
            String encryptionKey = "BLOWFISH_KEY_PLACEHOLDER";
            byte[] raw = encryptionKey.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(pin.getBytes());
            // Base64.DEFAULT wraps its output with line breaks and a trailing newline; stripping
            // "\n" keeps the PIN on a single line in the request body.
            finalPin = android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
            finalPin = finalPin.replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Base64 text is ASCII, so this UTF-8 round trip returns the same characters.
        payload.put("pin", new String(finalPin.getBytes("UTF-8")));
        // getString throws JSONException when "id" is absent; the click listener only prints it,
        // and no request is sent.
        payload.put("creditId", packageData.getString("id"));

        String mode;
        String msisdnBeneficiary;
        // For example, bMsisdn "0812..." gives mode "gift" to that number, while null gives mode
        // "self" with the number stored for the app user.
        if (bMsisdn != null && !bMsisdn.isEmpty()) {
            mode = "gift";
            msisdnBeneficiary = bMsisdn;
        } else {
            mode = "self";
            msisdnBeneficiary = app.getMsisdn(getApplicationContext());
        }

        payload.put("mode", mode);
        // Normalizing after the branch makes both gift and self numbers go through the same
        // formatting.
        msisdnBeneficiary = MsisdnFormatter.normalize(msisdnBeneficiary);
        payload.put("msisdnBeneficiary", msisdnBeneficiary);

        paymentCall = apiService.payWithPin(payload);
        // bringToFront draws the overlay above the form; both callbacks and the enqueue catch hide
        // it again.
        loadingLayout.bringToFront();
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            // On Android, Retrofit delivers these callbacks on the main thread, which is why they
            // can touch views directly.
            paymentCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Every value is passed as a string, including the code and the "false"
                        // flag; PaymentResponseActivity parses them back.
                        startActivity(new Intent(getApplicationContext(), PaymentResponseActivity.class).putExtra("data", packageData.toString()).putExtra("response", response.body().toString()).putExtra("response_code", String.valueOf(response.code())).putExtra("failure", "false").putExtra("type", type).putExtra("paymentMethod", paymentMethod).putExtra("bMsisdn", bMsisdn));
                    } else {
                        // For a 400, the body is read with string() and parsed. The server's
                        // "message" is shown when it is non-empty, and a fixed text is shown
                        // otherwise or when reading or parsing fails.
                        if (response.code() == 400){
                            Log.e("400", response.errorBody().toString());
                            JSONObject err = null;
                            try {
                                err = new JSONObject(response.errorBody().string());
                                if (!err.optString("message").isEmpty()) {
                                    DialogHelper.showError(getResources().getString(R.string.error_title_default), err.optString("message"), "Oke", PaymentPinActivity.this);
                                }else{
                                    DialogHelper.showError(getResources().getString(R.string.error_title_default), "Silahkan cek kembali saldo & pin anda", "Oke", PaymentPinActivity.this);
                                }
                            } catch (JSONException | java.io.IOException e) {
                                e.printStackTrace();
                                DialogHelper.showError(getResources().getString(R.string.error_title_default), "Silahkan cek kembali saldo & pin anda", "Oke", PaymentPinActivity.this);
                            }
                        }else if (response.code() != 401) {
                            startActivity(new Intent(getApplicationContext(), PaymentResponseActivity.class).putExtra("data", intent.getExtras().getString("data")).putExtra("response", response.errorBody().toString()).putExtra("response_code", String.valueOf(response.code())).putExtra("failure", "true").putExtra("type", type).putExtra("paymentMethod", "tcash").putExtra("bMsisdn", bMsisdn));
                        }
                    }
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    loadingLayout.setVisibility(View.GONE);
                    // Cancelling from onDestroy also ends in onFailure; isCanceled skips the
                    // dialog and analytics event for a screen that is closing.
                    if (!call.isCanceled()) {
                        DialogHelper.showError(PaymentPinActivity.this.getString(R.string.error_title_default), PaymentPinActivity.this.getString(R.string.error_detail_default), PaymentPinActivity.this.getString(R.string.error_button_label), PaymentPinActivity.this);
                        Bundle eventParam = new Bundle();
                        eventParam.putString("error_title", getString(R.string.api_call_failed));
                        eventParam.putString("error_detail", getString(R.string.error_detail_default));
                        analytics.logEvent("error_load", eventParam);
                    }
                }
            });
        } catch (Exception e) {
            loadingLayout.setVisibility(View.GONE);
            DialogHelper.showError(getString(R.string.error_title_default), getString(R.string.error_detail_default), getString(R.string.error_button_label), this);
            Bundle eventParam = new Bundle();
            eventParam.putString("error_title", getString(R.string.api_call_failed));
            eventParam.putString("error_detail", getString(R.string.error_detail_default));
            analytics.logEvent("error_load", eventParam);
        }
    }

    /**
     * Reads every purchase extra only when "data" is present, then creates the API service.
     * getClient's two boolean arguments are passed as they stand.
     */
    public final void loadIntentData() throws JSONException {
        apiClient = new ApiManager(getApplicationContext());
        intent = getIntent();
        if (intent.getStringExtra("data") != null) {
            packageData = new JSONObject(intent.getExtras().getString("data"));
            bMsisdn = intent.getExtras().getString("bMsisdn");
            intent.getExtras().getString("failure");
            type = intent.getExtras().getString("type");
            paymentMethod = intent.getExtras().getString("paymentMethod");
            apiService = apiClient.getClient(true, false).create(ApiService.class);
        } else {
            DialogHelper.showError("Gagal mengambil data", "Maaf telah terjadi kesalahan saat pengambilan data Anda. Mohon mencoba beberapa saat lagi", "Oke", PaymentPinActivity.this);
            beliLayout.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isExecuted is true once enqueue has run, so a call that was never started is left alone.
        if (paymentCall != null && paymentCall.isExecuted()) {
            paymentCall.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen logs the screen view and event again,
        // tagged with the app's previous event.
        analytics.setCurrentScreen(this, "payment_linkaja_pin_screen", null);
        Bundle eventParam = new Bundle();
        eventParam.putString("previous_event", app.getPreviousEvent());
        analytics.logEvent("payment_linkaja_pin_screen", eventParam);
    }
}
