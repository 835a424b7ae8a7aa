/*
 * Asks the backend for a page address, passing the "url" extra as the endpoint argument. It then
 * loads the returned address in a WebView under a header taken from the "headerText" extra.
 * onCreate creates apiClient before fetchUrl uses it, and loadWebPage runs only after a successful
 * response that contains a "url" field. Otherwise the page and header stay blank and an error
 * dialog is shown, except for a 401, which shows nothing here.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.DialogHelper;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainWebViewActivity extends BaseActivity {

    public ImageView backButton;
    public WebView webView;
    public TextView headerText;
    public ApiManager apiClient;
    public RelativeLayout loadingLayout;
    public FirebaseAnalytics analytics;
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_plain_web_view);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }
        webView = findViewById(R.id.webview_container);
        headerText = findViewById(R.id.selamat_dat);
        backButton = findViewById(R.id.atom_icon_navigation_bar);
        loadingLayout = findViewById(R.id.loading_layout);
        apiClient = new ApiManager(getApplicationContext());
        // Without extras, no request is made, and only the dialog appears over an empty page.
        if (getIntent().getExtras() != null) {
            fetchUrl(getIntent().getExtras().getString("url"));
        } else {
            DialogHelper.showError("Gagal mengambil data", "Maaf telah terjadi kesalahan saat pengambilan data Anda. Mohon mencoba beberapa saat lagi", "Oke", this);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void fetchUrl(String endpoint) {
        // A fresh service is built from apiClient for each call, and the call is not stored, so
        // nothing cancels it when the screen closes.
        Call<JsonObject> urlCall = apiClient.getClient(true, false).create(ApiService.class).getUrl(endpoint);
        loadingLayout.bringToFront();
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            urlCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // The Gson body is turned into text and reparsed with org.json. A
                            // missing "url" key throws JSONException and shows the generic error
                            // dialog.
                            url = new JSONObject(response.body().toString()).getString("url");
                            loadWebPage(PlainWebViewActivity.this);
                        } catch (JSONException e) {
                            DialogHelper.showError(getString(R.string.error_title_default), getString(R.string.error_detail_default), getString(R.string.error_button_label), PlainWebViewActivity.this);
                        }

                    } else {
                        if (response.code() != 401) {
                            DialogHelper.showError(getString(R.string.error_title_default), getString(R.string.error_detail_default), getString(R.string.error_button_label), PlainWebViewActivity.this);
                        }
                    }
                    // Runs after success, a JSON error or an HTTP error alike, so the overlay
                    // never stays up after a response.
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    loadingLayout.setVisibility(View.GONE);
                    DialogHelper.showError(getString(R.string.error_title_default), getString(R.string.error_detail_default), getString(R.string.error_button_label), PlainWebViewActivity.this);
                }
            });
        } catch (Exception e) {
            loadingLayout.setVisibility(View.GONE);
            DialogHelper.showError(getString(R.string.error_title_default), getString(R.string.error_detail_default), getString(R.string.error_button_label), PlainWebViewActivity.this);
        }
    }

    /**
     * Static, but works on the given activity: it sets the header from the intent, enables
     * JavaScript, DOM storage and pinch zoom without on-screen zoom buttons, and loads the stored
     * url.
     */
    public static void loadWebPage(PlainWebViewActivity activity) {
        activity.headerText.setText(activity.getIntent().getExtras().getString("headerText"));
        activity.webView.getSettings().setLoadsImagesAutomatically(true);
        activity.webView.getSettings().setJavaScriptEnabled(true);
        activity.webView.getSettings().setDomStorageEnabled(true);
        activity.webView.getSettings().setSupportZoom(true);
        activity.webView.getSettings().setBuiltInZoomControls(true);
        activity.webView.getSettings().setDisplayZoomControls(false);
        activity.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser app. The empty subclass keeps all default behaviour.
        activity.webView.setWebViewClient(activity.new PlainWebViewClient());
        Log.e("URL", activity.url);
        activity.webView.loadUrl(activity.url);
    }

    public class PlainWebViewClient extends WebViewClient {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the screen view is recorded here; no custom event is logged.
        analytics.setCurrentScreen(this, "plain-webview-screen", null);
    }
}
