package com.brivivia.telkomselku.activity;

import a.b.h.a.l;
import a.b.h.a.w;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.f.c.o;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;

import h.b_2;
import h.d_2;
import h.x;

import org.json.JSONException;
import org.json.JSONObject;

public class PlainWebViewActivity extends l {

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
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }
        webView = findViewById(R.id.webview_container);
        headerText = findViewById(R.id.selamat_dat);
        backButton = findViewById(R.id.atom_icon_navigation_bar);
        loadingLayout = findViewById(R.id.loading_layout);
        apiClient = new ApiManager(getApplicationContext());
        if (getIntent().getExtras() != null) {
            fetchUrl(getIntent().getExtras().getString("url"));
        } else {
            w.a("Gagal mengambil data", "Maaf telah terjadi kesalahan saat pengambilan data Anda. Mohon mencoba beberapa saat lagi", "Oke", this);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void fetchUrl(String endpoint) {
        b_2<o> urlCall = apiClient.getClient(true, false).a(ApiService.class).getUrl(endpoint);
        loadingLayout.bringToFront();
        loadingLayout.setVisibility(View.VISIBLE);
        try {
            urlCall.a(new d_2<o>() {
                @Override
                public void a(b_2<o> call, x<o> response) {
                    if (response.a() && response.b != null) {
                        try {
                            url = new JSONObject(response.b.toString()).getString("url");
                            loadWebPage(PlainWebViewActivity.this);
                        } catch (JSONException e) {
                            w.a(getString(R.string.error_title_default), getString(R.string.error_detail_default), getString(R.string.error_button_label), PlainWebViewActivity.this);
                        }

                    } else {
                        if (response.a.d != 401) {
                            w.a(getString(R.string.error_title_default), getString(R.string.error_detail_default), getString(R.string.error_button_label), PlainWebViewActivity.this);
                        }
                    }
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void a(b_2<o> call, Throwable t) {
                    loadingLayout.setVisibility(View.GONE);
                    w.a(getString(R.string.error_title_default), getString(R.string.error_detail_default), getString(R.string.error_button_label), PlainWebViewActivity.this);
                }
            });
        } catch (Exception e) {
            loadingLayout.setVisibility(View.GONE);
            w.a(getString(R.string.error_title_default), getString(R.string.error_detail_default), getString(R.string.error_button_label), PlainWebViewActivity.this);
        }
    }

    public static void loadWebPage(PlainWebViewActivity activity) {
        activity.headerText.setText(activity.getIntent().getExtras().getString("headerText"));
        activity.webView.getSettings().setLoadsImagesAutomatically(true);
        activity.webView.getSettings().setJavaScriptEnabled(true);
        activity.webView.getSettings().setDomStorageEnabled(true);
        activity.webView.getSettings().setSupportZoom(true);
        activity.webView.getSettings().setBuiltInZoomControls(true);
        activity.webView.getSettings().setDisplayZoomControls(false);
        activity.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        activity.webView.setWebViewClient(activity.new PlainWebViewClient());
        Log.e("URL", activity.url);
        activity.webView.loadUrl(activity.url);
    }

    public class PlainWebViewClient extends WebViewClient {

    }

    @Override
    public void onResume() {
        super.onResume();
        analytics.setCurrentScreen(this, "plain-webview-screen", null);
    }
}
