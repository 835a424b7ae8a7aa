/*
 * Hosts three tabs (home, shop, teaser) in one container under a custom bottom bar. onCreate
 * builds the three fragments once and reuses them. showFragment swaps the container and keeps
 * selectedTab and the tab highlight in step. A tab can be chosen at launch by an int "page" extra,
 * or by a result for request code 1: onActivityResult stores the result intent and a flag, and
 * onResume, which runs after it, reads string extras "page" and "activeState" to pick the tab and
 * the shop category. Results for request code 69 are forwarded to the shop fragment.
 */
package com.brivivia.telkomselku.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import shared.ui.screen.base.BaseActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import client.mobile.common.network.ApiManager;
import com.mobile.app.fragment.HomeFragment;
import com.mobile.app.fragment.ShopFragment;
import com.mobile.app.fragment.TeaserFragment;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import org.json.JSONObject;

public class DashboardActivity extends BaseActivity {

    /**
     * These are created once in onCreate; showFragment identifies the tab by comparing references
     * with these fields, so these same instances must be passed to it.
     */
    public HomeFragment homeFragment;
    public ShopFragment shopFragment;
    public TeaserFragment teaserFragment;

    /**
     * 0 is home, 1 is shop and 2 is teaser; it is written both by the click handlers and by
     * showFragment.
     */
    public int selectedTab = 0;
    /**
     * This is set by an OK result for request code 1, then consumed and cleared in onResume.
     */
    public boolean hasPendingResult = false;
    public Intent resultIntent;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * This holds the request code of the latest result; onResume acts only when it is 1.
     */
    public int lastRequestCode = 0;

    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.dashboard_container, fragment);
        // fragment-open transition
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();

        // Any fragment other than home or shop maps to 2, so the teaser fragment gives 2.
        selectedTab = (fragment == homeFragment) ? 0 : (fragment == shopFragment) ? 1 : 2;
        highlightTab(selectedTab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        firebaseAnalytics = app.firebaseAnalytics;
        // The home screen name is reported once here; switching tabs does not update it.
        firebaseAnalytics.setCurrentScreen(this, getString(R.string.dashboard_home_screen), null);

        // The light-status-bar flag makes status icons dark to suit the white bar colour set next;
        // the getColor overload taking a Theme exists only from API M, hence the split.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }

        setContentView(R.layout.activity_dashboard);
        LinearLayout bottomNavigation = findViewById(R.id.bn_main);
        FrameLayout frameLayout = findViewById(R.id.dashboard_container);
        ApiManager apiManager = new ApiManager(getApplicationContext());

        JSONObject paramJson = new JSONObject();

        homeFragment = new HomeFragment();
        shopFragment = new ShopFragment();
        teaserFragment = new TeaserFragment();

        // Listeners need only the views inflated by setContentView, so they can be installed
        // before the first fragment is shown.
        setupNavigation();
        // getInt returns 0 for a missing key. No extras, page 0 or no "page" key gives home; page
        // 1 gives shop; any other value, such as 2 or 5, gives teaser.
        showFragment((getIntent().getExtras() == null || getIntent().getExtras().getInt("page") == 0) ? homeFragment : ((getIntent().getExtras().getInt("page") == 1) ? shopFragment : teaserFragment));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning from another activity, onActivityResult runs before onResume, so the
        // stored result is visible here; clearing the flag first makes it handled once.
        if (hasPendingResult && lastRequestCode == 1) {
            hasPendingResult = false;
            if (resultIntent != null) {
                String pageStr = resultIntent.getStringExtra("page");
                String activeStateStr = resultIntent.getStringExtra("activeState");

                // Only "0", "1" and "2" switch tabs; any other string leaves the current fragment
                // in place.
                switch (pageStr) {
                    case "0":
                        showFragment(homeFragment);
                        highlightTab(0);
                        break;
                    case "1":
                        Bundle b = new Bundle();
                        // This maps a digit to a shop category; for example "2" becomes "voice",
                        // and any unlisted value falls back to "internet".
                        switch (activeStateStr) {
                            case "0":
                                b.putString("activeState", "internet");
                                break;
                            case "1":
                                b.putString("activeState", "entertainment");
                                break;
                            case "2":
                                b.putString("activeState", "voice");
                                break;
                            case "3":
                                b.putString("activeState", "sms");
                                break;
                            default:
                                b.putString("activeState", "internet");
                        }
                        // "type" is copied as is; getStringExtra gives null when the extra is
                        // absent.
                        b.putString("type", resultIntent.getStringExtra("type"));
                        shopFragment.setArguments(b);
                        showFragment(shopFragment);
                        highlightTab(1);
                        break;
                    case "2":
                        showFragment(teaserFragment);
                        highlightTab(2);
                }
            } else {
                // An OK result that carried no data intent returns to the home tab.
                highlightTab(0);
                showFragment(homeFragment);
            }
        }


    }

    /**
     * Only home and shop have icons to tint; for the teaser tab only its label changes colour, and
     * a position outside 0–2 changes nothing.
     */
    public void highlightTab(int position) {
        ImageView homeTabIcon = findViewById(R.id.bn_home_icon);
        ImageView shopTabIcon = findViewById(R.id.bn_shop_icon);
        TextView homeTabText = findViewById(R.id.bn_home_label);
        TextView shopTabText = findViewById(R.id.bn_shop_label);
        TextView mytselTabText = findViewById(R.id.bn_mytsel_label);

        int activeColorId = getResources().getColor(R.color.nav_bar_active);
        int inactiveColorId = getResources().getColor(R.color.nav_bar_inactive);
        switch (position) {
            case 0:
                homeTabIcon.setColorFilter(activeColorId);
                shopTabIcon.setColorFilter(inactiveColorId);
                homeTabText.setTextColor(activeColorId);
                shopTabText.setTextColor(inactiveColorId);
                mytselTabText.setTextColor(inactiveColorId);
                break;
            case 1:
                homeTabIcon.setColorFilter(inactiveColorId);
                shopTabIcon.setColorFilter(activeColorId);
                homeTabText.setTextColor(inactiveColorId);
                shopTabText.setTextColor(activeColorId);
                mytselTabText.setTextColor(inactiveColorId);
                break;
            case 2:
                homeTabIcon.setColorFilter(inactiveColorId);
                shopTabIcon.setColorFilter(inactiveColorId);
                homeTabText.setTextColor(inactiveColorId);
                shopTabText.setTextColor(inactiveColorId);
                mytselTabText.setTextColor(activeColorId);
        }
    }

    /**
     * Every tab click logs "navButton_click" twice, once through app.saveLastEvent and once to Firebase
     * with content_type naming the tab.
     */
    public void setupNavigation() {
        LinearLayout homeArea = findViewById(R.id.home_area);
        LinearLayout shopArea = findViewById(R.id.shop_area);
        LinearLayout mytselArea = findViewById(R.id.mytsel_area);

        homeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTab is set here and again inside showFragment, which derives the same
                // value from the fragment.
                selectedTab = 0;
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "home");
                app.saveLastEvent(getApplicationContext(), "navButton_click");
                firebaseAnalytics.logEvent("navButton_click", bundle);
                showFragment(homeFragment);
            }
        });
        shopArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 1;
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "shop");
                app.saveLastEvent(getApplicationContext(), "navButton_click");
                firebaseAnalytics.logEvent("navButton_click", bundle);

                // An empty Bundle replaces any activeState or type left by an earlier result, so a
                // plain tab tap opens the shop in its default state.
                Bundle b = new Bundle();
                shopFragment.setArguments(b);
                showFragment(shopFragment);
            }
        });
        mytselArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 2;
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "teaser");
                app.saveLastEvent(getApplicationContext(), "navButton_click");
                firebaseAnalytics.logEvent("navButton_click", bundle);
                showFragment(teaserFragment);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("REQUEST CODE : " + requestCode);
        System.out.println("RESULT CODE : " + resultCode);
        // This is recorded for every request code, so a later result with another code stops
        // onResume from acting on an older one.
        lastRequestCode = requestCode;
        switch (requestCode) {
            case 1:
                // OK keeps the data intent for onResume, and cancel clears the flag; any other
                // result code leaves the flag as it was.
                if (resultCode == RESULT_OK) {
                    resultIntent = data;
                    hasPendingResult = true;
                } else if (resultCode == RESULT_CANCELED) {
                    hasPendingResult = false;
                }
                break;
            // These results go straight to the shop fragment instead of waiting for onResume;
            // resultIntent is overwritten, but lastRequestCode is now 69, so onResume ignores it.
            case 69 :
                if (resultCode == RESULT_OK) {
                    System.out.println("MASUK CONTACT");
                    resultIntent = data;
                   shopFragment.onActivityResult(requestCode, resultCode, data);
                } else if (resultCode == RESULT_CANCELED) {
                    hasPendingResult = false;
                }
                break;
            default:
                // Results for unknown request codes drop any pending tab switch.
                hasPendingResult = false;
        }

    }

}
