/*
 * Hosts the POIN history screen with three lists: active entries, used entries, and an expandable
 * list of groups with detail items under each. onCreate creates empty backing lists, wraps them in
 * adapters and builds three Retrofit calls, but does not enqueue them. The getters expose those
 * calls, lists, adapters and views to other classes. Both PoinHistoryClickHandler and
 * PoinGroupClickListener are given this activity. Taps on the three logos and the back icon all
 * arrive in onClick and are passed on by view id.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.ViewHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import common.core.base.listener.PoinGroupClickListener;
import common.core.base.listener.handler.PoinHistoryClickHandler;
import common.core.base.adapter.history.PoinHistoryAdapter;
import common.core.base.adapter.history.PoinHistoryExpandableAdapter;
import common.core.base.adapter.history.PoinHistoryItem;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PoinHistoryActivity extends BaseActivity implements View.OnClickListener {
    public ListView activePoinList;
    public ListView usedPoinList;
    public ExpandableListView poinDetailList;
    public ExpandableListAdapter groupAdapter;
    public PoinHistoryAdapter usedPoinAdapter;
    public PoinHistoryAdapter activePoinAdapter;
    public List<String> groupTitles;
    public ImageView activeLogo;
    public ImageView usedLogo;
    public ImageView detailLogo;
    public View navigationBackView;
    /**
     * Maps each title in groupTitles to its child items. Both collections are handed to the
     * expandable adapter when it is created.
     */
    public HashMap<String, List<PoinHistoryItem>> groupChildren;
    /**
     * Each of these is a single-use Retrofit call, so running the same request a second time needs
     * a clone or a new call.
     */
    public Call<JsonObject> activePoinCall;
    public Call<JsonObject> redeemedPoinCall;
    public Call<JsonObject> allPoinCall;
    public ApiManager apiBuilder;
    public ApiService apiService;
    public PoinHistoryClickHandler clickHandler;
    public ArrayList<PoinHistoryItem> activePoinItems;
    public ArrayList<PoinHistoryItem> usedPoinItems;
    public ShimmerFrameLayout loadingShimmer;
    public RelativeLayout noQuotaLayout;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_poin_history);
        ViewHelper.setLightStatusBar(this);

        activeLogo = (ImageView) findViewById(R.id.active_logo);
        usedLogo = (ImageView) findViewById(R.id.used_logo);
        detailLogo = (ImageView) findViewById(R.id.detil_logo);
        loadingShimmer = (ShimmerFrameLayout) findViewById(R.id.payment_loading_shimmer);
        noQuotaLayout = (RelativeLayout) findViewById(R.id.no_quota_information);

        activePoinList = (ListView) findViewById(R.id.poinactive_list);
        usedPoinList = (ListView) findViewById(R.id.poinused_list);
        navigationBackView = findViewById(R.id.atom_icon_navigation_bar);

        poinDetailList = (ExpandableListView) findViewById(R.id.poindetil_list);
        poinDetailList.setChildDivider(getResources().getDrawable(R.drawable.line_list_bottom));
        apiBuilder = new ApiManager(this);
        apiService = apiBuilder.getClient(true, false).create(ApiService.class);

        // Both history calls pass the same two numeric arguments and differ only in the status
        // string.
        activePoinCall = apiService.getPoinHistory("active", 0, 10);
        redeemedPoinCall = apiService.getPoinHistory("redeemed", 0, 10);
        allPoinCall = apiService.getAllPoin();

        // Each list object is created once here and passed to its adapter. The getters return
        // these same field objects.
        activePoinItems = new ArrayList<>();
        usedPoinItems = new ArrayList<>();
        groupTitles = new ArrayList<>();
        groupChildren = new HashMap<>();

        activePoinAdapter = new PoinHistoryAdapter(activePoinItems, this);
        usedPoinAdapter = new PoinHistoryAdapter(usedPoinItems, this);
        groupAdapter = new PoinHistoryExpandableAdapter(this, groupTitles, groupChildren);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each list gets its own inflated footer, because a view can have only one parent. This
        // first one is kept in a variable; the other two are inflated inline.
        View footerView = inflater.inflate(R.layout.component_listitem_footergrey, null, false);

        activePoinList.setAdapter(activePoinAdapter);
        usedPoinList.setAdapter(usedPoinAdapter);
        poinDetailList.setAdapter(groupAdapter);

        poinDetailList.setOnGroupClickListener(new PoinGroupClickListener(this));

        activePoinList.addFooterView(footerView);
        usedPoinList.addFooterView(inflater.inflate(R.layout.component_listitem_footergrey, null, false));
        poinDetailList.addFooterView(inflater.inflate(R.layout.component_listitem_footergrey, null, false));

        clickHandler = new PoinHistoryClickHandler(this);

        activeLogo.setOnClickListener(this);
        usedLogo.setOnClickListener(this);
        detailLogo.setOnClickListener(this);
        navigationBackView.setOnClickListener(this);
    }

    public List<String> getGroupTitles() {
        return groupTitles;
    }

    public ListView getUsedPoinList() {
        return usedPoinList;
    }

    public HashMap<String, List<PoinHistoryItem>> getGroupChildren() {
        return groupChildren;
    }

    public ShimmerFrameLayout getLoadingShimmer() {
        return loadingShimmer;
    }

    public RelativeLayout getNoQuotaLayout() {
        return noQuotaLayout;
    }

    public ImageView getUsedLogo() {
        return usedLogo;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    @Override
    public void finish() {
        Intent intent = new Intent(getApplicationContext(), PoinDashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.finish();
    }

    public ImageView getActiveLogo() {
        return activeLogo;
    }

    /**
     * Handles the three logos and the back icon. The handler decides what each id does, and the
     * null check skips the click if no handler is set.
     */
    public void onClick(View v) {
        if (clickHandler != null)
            clickHandler.handleClick(v.getId());
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sets the analytics screen name again on each resume, not only on the first one.
        firebaseAnalytics.setCurrentScreen(this, getString(R.string.poin_history_screen), null);
    }

    public PoinHistoryAdapter getActivePoinAdapter() {
        return activePoinAdapter;
    }

    public PoinHistoryAdapter getUsedPoinAdapter() {
        return usedPoinAdapter;
    }

    public Call<JsonObject> getActiveCall() {
        return activePoinCall;
    }

    public Call<JsonObject> getAllPoinCall() {
        return allPoinCall;
    }

    public Call<JsonObject> getRedeemedCall() {
        return redeemedPoinCall;
    }

    public ArrayList<PoinHistoryItem> getActivePoinItems() {
        return activePoinItems;
    }

    public ArrayList<PoinHistoryItem> getUsedPoinItems() {
        return usedPoinItems;
    }

    public ImageView getDetailLogo() {
        return detailLogo;
    }

    public ExpandableListView getPoinDetailList() {
        return poinDetailList;
    }

    public ListView getActivePoinList() {
        return activePoinList;
    }
}
