/*
 * Shows the redirect screen of the login flow. onCreate inflates the layout, gives it a light
 * status bar, binds the loading layout, the resend text and the navigation icon, and creates a
 * LoginRedirectPresenter with this activity. Both clickable views send their clicks to onClick,
 * which passes the view id to the presenter. When the launching intent is a VIEW action, the
 * string of its data URI goes to the presenter's handleRedirect. onResume reports the screen name
 * to Firebase Analytics.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.controller.login.LoginRedirectPresenter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;

public class LoginMsisdnMlRedirectActivity extends BaseActivity implements View.OnClickListener {

    public LoginRedirectPresenter presenter;
    public RelativeLayout loadingLayout;

    public TextView resendText;
    public ImageView navigationIcon;
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Returns the instance assigned in onCreate, so it is null if called before onCreate.
     */
    public FirebaseAnalytics getAnalytics(){
        return this.mFirebaseAnalytics;
    }

    /**
     * Returns the overlay found in onCreate, for code that holds a reference to this activity.
     */
    public RelativeLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void onClick(View v) {
        if (this.presenter != null) {
            this.presenter.handleClick(v.getId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_login09msisdnml_redirect);

        // The light status bar flag draws dark status icons, to suit the white status bar colour
        // set below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // API 23 and up use the theme-aware getColor overload, API 21 and 22 the one-argument
        // form, and older versions leave the status bar colour unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }

        // These lookups must follow setContentView, because before it findViewById finds none of
        // these views.
        this.loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        this.resendText = (TextView) findViewById(R.id.verifikasi_resend);
        this.navigationIcon = (ImageView) findViewById(R.id.atom_icon_navigation_bar);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The presenter is created before the listeners are attached, so every click forwarded by
        // onClick finds it set.
        this.presenter = new LoginRedirectPresenter(this);

        navigationIcon.setOnClickListener(this);
        resendText.setOnClickListener(this);

        // Intent actions are interned by the platform, so the identity check matches VIEW intents
        if (getIntent().getAction() == "android.intent.action.VIEW") {
            Intent intent = getIntent();

            String action = intent.getAction();
            Uri data = intent.getData();

            System.out.println("action " + action);
            System.out.println("data " + data.toString());

            // The presenter receives the whole URI as one string, not its parsed parts.
            this.presenter.handleRedirect(data.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen reports it again.
        getAnalytics().setCurrentScreen(this, "login-redirect-screen", null);
    }
}
