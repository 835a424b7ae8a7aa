/*
 * Shows a subscriber's bonus quotas, which arrive as a JSON string in the "bonusData" intent
 * extra, split into five category tabs. onCreate parses the extra once into bonusData, and every
 * later view is rebuilt from that same object. loadBonuses filters it by selectedTab into
 * quotaItems, and addBonusItems fills that list with an optional total header followed by one row
 * per bonus. Tab clicks change selectedTab and buyMoreVisible, then call refresh, which reloads
 * the shared list in place and notifies the adapter. The screen ends by returning RESULT_CANCELED
 * from the navigation icon, or RESULT_OK with the chosen tab from the buy-more layout.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.DialogHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import common.util.view.icon.FilterOptionFactory;
import client.mobile.common.network.ApiManager;
import common.feature.main.ui.bonus.BonusItem;
import common.feature.main.ui.bonus.BonusListAdapter;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotaInformationActivity extends BaseActivity {

    /**
     * Category tabs; their click listeners map internet to index 0, hiburan to 1, telepon to 2,
     * sms to 3 and monetary to 4.
     */
    public LinearLayout tabInternet, tabTelepon, tabSms, tabMonetary, tabHiburan;
    /**
     * Index of the active tab, 0 to 4, which loadBonuses and addBonusItems use to pick a JSON key;
     * it starts at 0, so the first list shown is the data category.
     */
    public int selectedTab = 0;
    public ListView quotaList;
    /**
     * Backing list shared with bonusAdapter; it is cleared and refilled in place rather than
     * reassigned after onCreate, so notifyDataSetChanged on the existing adapter picks up the new
     * rows.
     */
    public ArrayList<BonusItem> quotaItems;
    public BonusListAdapter bonusAdapter;
    /**
     * Read by refresh to show or hide the buy-more layout; only the monetary tab handler sets it
     * to false.
     */
    public boolean buyMoreVisible = true;
    public RelativeLayout buyMoreLayout;
    public FirebaseAnalytics analytics;

    public ImageView internetLogo, teleponLogo, smsLogo, monetaryLogo, hiburanLogo;

    /**
     * Parsed copy of the intent extra, kept so each tab switch can refilter without parsing again;
     * stays null when the activity has no extras.
     */
    public JSONObject bonusData;
    public RelativeLayout noQuotaLayout;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Re-runs loadBonuses for the current selectedTab, then syncs the buy-more layout and tells
     * the adapter that quotaItems changed; a JSONException from loadBonuses skips both updates and
     * reaches the caller.
     */
    public static void refresh(QuotaInformationActivity activity) throws JSONException {
        activity.loadBonuses(activity.bonusData);
        if (activity.buyMoreVisible)
            activity.buyMoreLayout.setVisibility(View.VISIBLE);
        else
            activity.buyMoreLayout.setVisibility(View.GONE);

        activity.bonusAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();

        // The light status bar flag asks for dark status bar icons over the white color set below;
        // API 23 and up use the theme-aware getColor, API 21 to 22 use the older overload, and
        // older versions keep the default color.
        View decor = getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }
        setContentView(R.layout.activity_quota_information);

        tabInternet = findViewById(R.id.tab_internet1);
        tabTelepon = findViewById(R.id.tab_telepon1);
        tabSms = findViewById(R.id.tab_sms1);
        tabMonetary = findViewById(R.id.tab_monetary1);
        tabHiburan = findViewById(R.id.tab_hiburan1);

        internetLogo = findViewById(R.id.internet_logo1);
        teleponLogo = findViewById(R.id.telepon_logo1);
        smsLogo = findViewById(R.id.sms_logo1);
        monetaryLogo = findViewById(R.id.monetary_logo1);
        hiburanLogo = findViewById(R.id.hiburan_logo1);
        // These views must be looked up before the first loadBonuses call below, because it
        // toggles the visibility of quotaList and noQuotaLayout.
        quotaList = findViewById(R.id.quota_list);
        noQuotaLayout = findViewById(R.id.no_quota_information);

        shimmerLayout = findViewById(R.id.pulsa_list_shimmer);

        buyMoreLayout = findViewById(R.id.beli_lagi_layout);

        ApiManager apimanager = new ApiManager(getApplicationContext());

        // Created before loadBonuses runs, because loadBonuses starts by clearing this list.
        quotaItems = new ArrayList<BonusItem>();
        try {
            // Without extras, bonusData stays null and loadBonuses yields an empty list, which
            // shows the no-quota layout; an extra that is not valid JSON throws here and goes to
            // the catch block.
            if (getIntent().getExtras() != null) {
                bonusData = new JSONObject(getIntent().getExtras().getString("bonusData"));
            }
            loadBonuses(bonusData);

            // The adapter is built over the already-filled list, and the shimmer placeholder is
            // hidden and stopped once the content or the empty state is in place.
            bonusAdapter = new BonusListAdapter(quotaItems, getApplicationContext());
            quotaList.setAdapter(bonusAdapter);
            shimmerLayout.setVisibility(View.GONE);
            shimmerLayout.stopShimmer();

            // Listeners are wired only after the first load succeeds; on a JSONException, the rest
            // of this block, including this call, is skipped.
            setupListeners();

            bonusAdapter = new BonusListAdapter(quotaItems, getApplicationContext());
            quotaList.setAdapter(bonusAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
            analytics.setCurrentScreen(this, getString(R.string.quota_information_screen), null);
            Bundle fireBundle = new Bundle();
            fireBundle.putString("error_title", getString(R.string.error_title_default));
            fireBundle.putString("error_detail", getString(R.string.error_detail_default));
            analytics.logEvent("error_load", fireBundle);
            DialogHelper.showError(
                    getString(R.string.error_title_default),
                    getString(R.string.error_detail_default),
                    getString(R.string.error_button_label),
                    QuotaInformationActivity.this
            );
        }
    }

    /**
     * Rebuilds quotaItems for selectedTab from bonusData.groupBonuses, where each category key
     * holds an array of bonus objects, then shows either the list or the no-quota layout. For
     * example, with selectedTab 2, a groupBonuses.voice array of two objects and a
     * totalGroupBonus.voice value, the list gets three rows: the Telepon total header and two
     * items. A null bonusData, a missing groupBonuses object or a missing category array leaves
     * the list empty.
     */
    public final void loadBonuses(JSONObject bonusData) throws JSONException {
        quotaItems.clear();
        if (bonusData != null) {
            JSONObject bonuses = bonusData.optJSONObject("groupBonuses");
            if (bonuses != null) {
                String category;

                // Each case passes the category's array, or null when the key is absent, which
                // addBonusItems treats as nothing to add.
                switch (selectedTab) {
                    case 0: //category data
                        category = "data";
                        addBonusItems(bonusData, bonuses.optJSONArray(category));
                        break;
                    case 1: //category hiburan
                        category = "entertainment";
                        addBonusItems(bonusData, bonuses.optJSONArray(category));
                        break;
                    case 2: //category voice
                        category = "voice";
                        addBonusItems(bonusData, bonuses.optJSONArray(category));
                        break;
                    case 3: //category sms
                        category = "sms";
                        addBonusItems(bonusData, bonuses.optJSONArray(category));
                        break;
                    case 4: //category monetary
                        category = "monetary";
                        addBonusItems(bonusData, bonuses.optJSONArray(category));
                        break;
                }
            }
        }
        // Emptiness is checked after loading, so a tab with no bonuses swaps the list for the
        // no-quota layout, and a later tab with rows swaps it back.
        if (quotaItems.isEmpty()) {
            noQuotaLayout.setVisibility(View.VISIBLE);
            quotaList.setVisibility(View.GONE);
        } else {
            noQuotaLayout.setVisibility(View.GONE);
            quotaList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends to quotaItems, which the caller has already cleared. It adds a header row first when
     * totalGroupBonus has a value under the current category key, then one item row per element of
     * bonuses in array order. A null array returns at once, so no header is added either, even
     * when a total exists.
     */
    public final void addBonusItems(JSONObject bonusData, JSONArray bonuses) throws JSONException {
        if (bonuses == null) return;
        if (bonusData != null) {
            // totalGroupBonus sits at the top level of bonusData, beside groupBonuses, and is read
            // with the same category keys.
            JSONObject jsonObjectHeader = bonusData.optJSONObject("totalGroupBonus");
            if (jsonObjectHeader != null) {
                switch (selectedTab) {
                    case 0: //category data
                        // A totalGroupBonus object lacking the current category's key gives no
                        // header; the item rows are still added.
                        if (jsonObjectHeader.has("data")) {
                            String quota = jsonObjectHeader.getString("data");
                            quotaItems.add(new BonusItem("Total Kuota Internet", quota, BonusItem.ItemType.HEADER));
                        }
                        break;
                    case 1: //category hiburan
                        if (jsonObjectHeader.has("entertainment")) {
                            String quota = jsonObjectHeader.getString("entertainment");
                            quotaItems.add(new BonusItem("Total Kuota Hiburan", quota, BonusItem.ItemType.HEADER));
                        }
                        break;
                    case 2: //category voice
                        if (jsonObjectHeader.has("voice")) {
                            String quota = jsonObjectHeader.getString("voice");
                            quotaItems.add(new BonusItem("Total Kuota Telepon", quota, BonusItem.ItemType.HEADER));
                        }
                        break;
                    case 3: //category sms
                        if (jsonObjectHeader.has("sms")) {
                            String quota = jsonObjectHeader.getString("sms");
                            quotaItems.add(new BonusItem("Total Kuota SMS", quota, BonusItem.ItemType.HEADER));
                        }
                        break;
                    case 4: //category monetary
                        if (jsonObjectHeader.has("monetary")) {
                            String quota = jsonObjectHeader.getString("monetary");
                            quotaItems.add(new BonusItem("Total Kuota Monetary", quota, BonusItem.ItemType.HEADER));
                        }
                        break;
                }
            }
        }
        // Each element must be a JSON object; getJSONObject throws otherwise, which leaves the
        // rows added before it in the list and aborts the caller. Every item gets the PAKET
        // category and the same color tones.
        for (int i = 0; i < bonuses.length(); i++) {
            quotaItems.add(new BonusItem(bonuses.getJSONObject(i)
                    , BonusItem.ItemCategory.PAKET
                    , BonusItem.ItemType.ITEM
                    , BonusItem.ColorTone.BLACK
                    , BonusItem.ColorTone.BLACK
                    , BonusItem.ColorTone.GREY));
        }
    }

    /**
     * Attaches click handlers for the five tabs, the navigation icon and the buy-more layout. Each
     * tab handler does nothing when its tab is already active. Otherwise it marks its own icon and
     * base as active and the other four as inactive, sets selectedTab and buyMoreVisible, and
     * calls refresh, printing any JSONException instead of surfacing it.
     */
    public final void setupListeners() {

        tabInternet.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedTab != 0) {
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_active, internetLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, teleponLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, smsLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, monetaryLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, hiburanLogo);

                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_internet_active, internetLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_phone_inactive, teleponLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_sms_inactive, smsLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_monetary_inactive, monetaryLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_entertainment_inactive, hiburanLogo);

                            // Set after the icons and before refresh, since refresh reads
                            // selectedTab to pick the category.
                            selectedTab = 0;

                            buyMoreVisible = true;
                            try {
                                refresh(QuotaInformationActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );

        tabHiburan.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedTab != 1) {
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, internetLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, teleponLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, smsLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, monetaryLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_active, hiburanLogo);

                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_internet_inactive, internetLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_phone_inactive, teleponLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_sms_inactive, smsLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_monetary_inactive, monetaryLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_entertainment_active, hiburanLogo);

                            selectedTab = 1;
                            buyMoreVisible = true;
                            try {
                                refresh(QuotaInformationActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        tabTelepon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedTab != 2) {
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, internetLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_active, teleponLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, smsLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, monetaryLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, hiburanLogo);

                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_internet_inactive, internetLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_phone_active, teleponLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_sms_inactive, smsLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_monetary_inactive, monetaryLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_entertainment_inactive, hiburanLogo);

                            selectedTab = 2;
                            buyMoreVisible = true;
                            try {
                                refresh(QuotaInformationActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        tabSms.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedTab != 3) {
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, internetLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, teleponLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_active, smsLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, monetaryLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, hiburanLogo);

                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_internet_inactive, internetLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_phone_inactive, teleponLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_sms_active, smsLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_monetary_inactive, monetaryLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_entertainment_inactive, hiburanLogo);

                            selectedTab = 3;
                            buyMoreVisible = true;
                            try {
                                refresh(QuotaInformationActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        tabMonetary.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedTab != 4) {
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, internetLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, teleponLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, smsLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_active, monetaryLogo);
                            FilterOptionFactory.setPaketBaseIcon(QuotaInformationActivity.this, R.drawable.ic_paket_base_inactive, hiburanLogo);

                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_internet_inactive, internetLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_phone_inactive, teleponLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_sms_inactive, smsLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_monetary_active, monetaryLogo);
                            FilterOptionFactory.setIcon(QuotaInformationActivity.this, R.drawable.ic_entertainment_inactive, hiburanLogo);

                            selectedTab = 4;
                            // The monetary tab is the only one that hides the buy-more layout.
                            buyMoreVisible = false;
                            try {
                                refresh(QuotaInformationActivity.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
        // Records backButton_click through app.saveLastEvent and analytics, then closes with
        // RESULT_CANCELED and an empty intent.
        findViewById(R.id.atom_icon_navigation_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //analytics tracking
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.quota_information_screen));
                app.saveLastEvent(getApplicationContext(), "backButton_click");
                analytics.logEvent("backButton_click", bundle);

                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // Reports the active tab back to the caller with RESULT_OK. For example, on the sms tab
        // the result carries activeState "3", page "1" and type "paket". The click is recorded as
        // addQuotaButton_click before finishing.
        buyMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //analytics tracking
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.quota_information_screen));
                app.saveLastEvent(getApplicationContext(), "addQuotaButton_click");
                analytics.logEvent("addQuotaButton_click", bundle);

                Intent intent = new Intent();
                intent.putExtra("activeState", String.valueOf(selectedTab));
                intent.putExtra("page", String.valueOf(1));
                intent.putExtra("type","paket");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Fetches the analytics instance again and marks this screen as current. It then logs an event
     * named after the screen string, carrying the last recorded event from app.getPreviousEvent()
     * as previous_event. This runs on every return to the screen, not only on first open.
     */
    @Override
    public void onResume() {
        super.onResume();
        //analytics tracking
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, getString(R.string.quota_information_screen), null);
        Bundle bundle = new Bundle();
        bundle.putString("previous_event", app.getPreviousEvent());
        analytics.logEvent(getString(R.string.quota_information_screen), bundle);
    }
}
