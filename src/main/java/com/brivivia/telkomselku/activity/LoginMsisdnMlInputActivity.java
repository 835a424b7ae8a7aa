/*
 * Phone-number entry screen for login. It wires the input, the continue button, a terms bottom
 * sheet with its shade, and a navigation icon, and routes every click to a presenter by view id.
 * The presenter reads the views through the getters. A "deeplink" launch extra is kept in deeplink
 * so the presenter can fetch it through getDeeplink. Back closes the bottom sheet while its
 * container is visible, instead of leaving the screen.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.core.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mobile.app.ui.presenter.LoginMsisdnMlInputPresenter;
import com.brivivia.telkomselku.R;

public class LoginMsisdnMlInputActivity extends BaseActivity implements View.OnClickListener {

    public EditText phoneInput;
    public RelativeLayout loadingLayout;
    public RelativeLayout continueLayout;
    public TextView invalidInputText;

    public LoginMsisdnMlInputPresenter presenter;
    public NestedScrollView bottomSheetContainer;
    /**
     * BottomSheetBehavior.from throws IllegalArgumentException unless the container's parent is a
     * CoordinatorLayout holding this behavior.
     */
    public BottomSheetBehavior bottomSheet;
    public RelativeLayout shadeLayout;
    public ImageView closeTncButton;
    public ImageView atomNavIcon;

    public TextView snk2Text, snk4Text;

    public String deeplink = "";
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_login05msisdnml_input);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }

        phoneInput = findViewById(R.id.phoneInputLogin);
        continueLayout = findViewById(R.id.lanjut_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        invalidInputText = findViewById(R.id.invalid_input);
        bottomSheetContainer = findViewById(R.id.bottom_sheet);
        shadeLayout = findViewById(R.id.shade_layout);
        closeTncButton = findViewById(R.id.close_tnc);
        snk2Text = findViewById(R.id.snk2);
        snk4Text = findViewById(R.id.snk4);
        atomNavIcon = findViewById(R.id.atom_icon_navigation_bar);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        presenter = new LoginMsisdnMlInputPresenter(this);
        continueLayout.setOnClickListener(this);
        bottomSheet = BottomSheetBehavior.from(bottomSheetContainer);
        // Peek height is in pixels; with the collapsed state set below, the sheet rests about 1000
        // px tall instead of fully expanded.
        bottomSheet.setPeekHeight(1000);
        snk2Text.setOnClickListener(this);
        snk4Text.setOnClickListener(this);
        closeTncButton.setOnClickListener(this);
        atomNavIcon.setOnClickListener(this);
        // The sheet starts collapsed at the peek height; opening and hiding it are left to the
        // presenter.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // The raw link string is kept for the presenter; the package id here only feeds the log
        // line, for example "ABC" from a path ending in "package-details/ABC".
        if(getIntent().hasExtra("deeplink")) {
            deeplink = getIntent().getStringExtra("deeplink");
            Uri data = Uri.parse(deeplink);
            String packageId = "";
            if(data.toString().contains("package-details")) packageId = data.getLastPathSegment();
            System.out.println("getPackageId from data " + packageId);
        }
    }


    public BottomSheetBehavior getBottomSheet () {
        return bottomSheet;
    }

    @Override
    public void onBackPressed() {
        // This decides by the container's visibility, not the behavior's state, and leaves closing
        // to presenter.hideBottomSheet.
        if (bottomSheetContainer.getVisibility() == View.VISIBLE) {
            presenter.hideBottomSheet();
        } else super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        System.out.println("click");
        // The continue button, both terms texts, the close button and the navigation icon all
        // arrive here, and the presenter dispatches on the view id.
        if (presenter != null) {
            presenter.handleClick(view.getId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The input screen name is reported on every resume, so returning from another screen logs
        // it again.
        firebaseAnalytics.setCurrentScreen(this, getString(R.string.login_input_screen), null);

    }

    public String getDeeplink() {
        return deeplink;
    }

    public TextView getInvalidInputText() {
        return invalidInputText;
    }

    public RelativeLayout getLoadingLayout() {
        return loadingLayout;
    }

    public EditText getPhoneInput() {
        return phoneInput;
    }

    public RelativeLayout getShadeLayout() {
        return shadeLayout;
    }

    public NestedScrollView getBottomSheetContainer() {
        return bottomSheetContainer;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

}
