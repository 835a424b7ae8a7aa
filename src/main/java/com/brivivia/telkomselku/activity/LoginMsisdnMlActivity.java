/*
 * Onboarding screen shown before phone-number login: a pager of three page layouts, a loading
 * overlay and a generic modal, with every click handed to a presenter that reads the views through
 * the getters. onCreate wires the views and fills the modal with session-expired or no-internet
 * text, depending on the "isExpired" extra. It captures a package-details link from a VIEW
 * intent's data or a "deeplink" string extra and saves it through app.saveDeeplink. It then starts
 * a dynamic-link lookup whose listeners receive this activity, and it starts the presenter last,
 * once all views and link fields are set.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.mobile.app.ui.DynamicLinkFailureListener;
import com.mobile.app.ui.DynamicLinkSuccessListener;
import com.mobile.app.ui.presenter.LoginMsisdnMlPresenter;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

public class LoginMsisdnMlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the layout ids for the three pager pages, which the presenter reads through
     * getPageLayouts.
     */
    public int[] pageLayouts;

    public LoginMsisdnMlPresenter presenter;

    public RelativeLayout loadingLayout;
    public RelativeLayout loginLayout;
    public RelativeLayout modalLayout;
    public RelativeLayout buttonLayout;
    public TextView modalTitle, modalDescription, modalButtonText;
    public ViewPager viewPager;
    /**
     * Both are filled from launch extras that default to false; setExpired lets the presenter
     * change isExpired later.
     */
    public Boolean isExpired, isLater;
    public ImageView closeButton;
    public View ellipse1;
    public View ellipse2;
    public View ellipse3;

    /**
     * These stay empty unless the launch carries a package-details link; the link is exposed
     * through getDeeplink.
     */
    public String deeplink = "";
    public String packageId = "";

    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_login02msisdnml);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }

        modalLayout = findViewById(R.id.generic_modal_layout);
        modalTitle = findViewById(R.id.modal_generic_title);
        modalDescription = findViewById(R.id.modal_generic_description);
        closeButton = findViewById(R.id.close_button_generic_modal);
        modalButtonText = findViewById(R.id.button_text_modal);
        buttonLayout = findViewById(R.id.button_modal_layout);
        viewPager = findViewById(R.id.view_pager);
        ellipse1 = findViewById(R.id.ellipse_1);
        ellipse2 = findViewById(R.id.ellipse_2);
        ellipse3 = findViewById(R.id.ellipse_3);
        loginLayout = findViewById(R.id.masuk_layout);
        pageLayouts = new int[]{R.layout.fragment_loginmsisdnml1, R.layout.fragment_loginmsisdnml2, R.layout.fragment_loginmsisdnml3};

        loadingLayout = findViewById(R.id.loading_layout);

        presenter = new LoginMsisdnMlPresenter(this);
        loginLayout.setOnClickListener(this);
        Intent launchIntent = getIntent();
        isLater = launchIntent.getBooleanExtra("isLater", false);
        isExpired = launchIntent.getBooleanExtra("isExpired", false);
        if (isExpired) {
            modalTitle.setText(getResources().getString(R.string.expired_title));
            modalDescription.setText(getResources().getString(R.string.expired_description));
            // Only the expired case sets the button label; the no-internet case keeps whatever
            // label the layout defines.
            modalButtonText.setText(getResources().getString(R.string.expired_button_label));
        } else {
            modalTitle.setText(getResources().getString(R.string.no_internet_header));
            modalDescription.setText(getResources().getString(R.string.no_internet_content));
        }
        closeButton.setOnClickListener(this);
        buttonLayout.setOnClickListener(this);
        System.out.println("checkintent ");
        // Clearing the stored link first stops a link saved on an earlier launch from carrying
        // over; the blocks below store a new one only for package-details links.
        app.saveDeeplink(this, "");
        if(getIntent().getAction() == Intent.ACTION_VIEW) {
            Intent intent = getIntent();
            String action = intent.getAction();
            Uri data = intent.getData();
            System.out.println("action " + action);
            System.out.println("data " + data.toString());
            // For a path ending in "package-details/ABC", getLastPathSegment gives packageId
            // "ABC".
            if(data.toString().contains("package-details")) {
                packageId = data.getLastPathSegment();
                deeplink = data.toString();
                app.saveDeeplink(this, deeplink);
            }
            System.out.println("getPackageId from action " + packageId);
        }
        // This runs after the VIEW branch, so when both are present the extra's link overrides
        // deeplink; deeplink is set for any link here, but it is saved only for package-details
        // links.
        if(getIntent().hasExtra("deeplink")) {
            deeplink = getIntent().getStringExtra("deeplink");
            Uri data = Uri.parse(deeplink);
            if(data.toString().contains("package-details")) {
                packageId = data.getLastPathSegment();
                app.saveDeeplink(this, deeplink);
            }
            System.out.println("getPackageId from data " + packageId);
        }

        // resolve a pending dynamic link from the launch intent
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new DynamicLinkSuccessListener(this))
                .addOnFailureListener(this, new DynamicLinkFailureListener(this));

        // The presenter starts after every view, the modal text and the link fields are ready.
        presenter.start();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setExpired(Boolean isExpired) {
        this.isExpired = isExpired;
    }

    public TextView getModalButtonText() {
        return modalButtonText;
    }

    /**
     * The login area, the close button and the modal button all route here, and the presenter
     * dispatches on the view id.
     */
    @Override
    public void onClick(View view) {
        if (presenter != null) {
            presenter.handleClick(view.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is reported on every resume, not only on creation.
        firebaseAnalytics.setCurrentScreen(this, getString(R.string.login_onboarding_screen), null);

    }

    public String getDeeplink() {
        return deeplink;
    }

    public View getEllipse1() {
        return ellipse1;
    }

    public View getEllipse2() {
        return ellipse2;
    }

    public View getEllipse3() {
        return ellipse3;
    }

    public Boolean getExpired() {
        return isExpired;
    }

    public Boolean getLater() {
        return isLater;
    }

    public int[] getPageLayouts() {
        return pageLayouts;
    }

    public RelativeLayout getLoadingLayout() {
        return loadingLayout;
    }

    public RelativeLayout getModalLayout() {
        return modalLayout;
    }

    public TextView getModalDescription() {
        return modalDescription;
    }

    public TextView getModalTitle() {
        return modalTitle;
    }
}
