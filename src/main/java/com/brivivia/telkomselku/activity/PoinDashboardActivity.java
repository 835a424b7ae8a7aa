/*
 * Shows point-redeemable items grouped into category tabs, with a filter modal of three option
 * groups and a row of filter cards above the list. onCreate builds the views and starts two
 * request chains: filter options go to PoinFilterCallback, and loadCategories fetches the category
 * list, fills categoryNames and then requests a summary handled by CategoryCallback.
 * parseCategories builds the tabs and calls onFilterAction(0, ""), the reload path that requests
 * the filtered list. populatePoinList fills the list only if the reply's category still matches
 * selectedCategory. The three filter strings are shared state, rewritten from the card adapter
 * after each apply or removal and read on every reload.
 */
package com.brivivia.telkomselku.activity;

import androidx.core.content.res.ResourcesCompat;
import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.DialogHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import shared.util.common.helper.FilterOptionFactory;
import com.google.gson.JsonElement;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import shared.app.main.listener.NavigationClickListener;
import shared.app.main.listener.PoinStatusCallback;
import shared.app.main.listener.CategoryCallback;
import shared.app.main.listener.PoinListCallback;
import shared.app.main.listener.PoinFilterCallback;
import shared.app.main.listener.HistoryClickListener;
import shared.app.main.view.FilterActionListener;
import shared.app.main.view.category.CategoryTab;
import shared.app.main.view.category.CategoryTabAdapter;
import shared.app.main.view.filter.FilterCardAdapter;
import shared.app.main.view.filter.CheckboxFilterAdapter;
import shared.app.main.view.filter.FilterItem;
import shared.app.main.view.poin.PoinListAdapter;
import shared.app.main.view.poin.PoinModel;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoinDashboardActivity extends BaseActivity implements FilterActionListener {
    /**
     * Views of the bottom status strip, filled either from intent extras or after the point status
     * request.
     */
    public ShimmerFrameLayout dashboardShimmer;
    public LinearLayout bottomStatusLayout;
    public TextView informationLabel;
    public TextView expiryLabel;
    public ImageView activeStatusIcon;
    public TextView tukarPoinLabel;
    public ImageView nextPoinIcon;
    public ImageView navigationIcon;

    public ShimmerFrameLayout tabShimmer;
    public ShimmerFrameLayout listShimmer;

    /**
     * Horizontal category tabs; the adapter holds no tabs until parseCategories gives it its
     * items.
     */
    public RecyclerView.LayoutManager tabLayoutManager;
    public RecyclerView tabRecyclerView;
    public CategoryTabAdapter tabAdapter;
    public ArrayList<CategoryTab> tabs;

    public ListView poinListView;
    public PoinListAdapter poinListAdapter;
    public ArrayList<PoinModel> poinItems;

    public RelativeLayout loadingLayout;

    /**
     * Filter modal state: the three adapters share checkboxListView, which shows whichever group's
     * tab is active.
     */
    public RelativeLayout filterModalLayout;
    public ListView checkboxListView;
    public CheckboxFilterAdapter checkboxAdapter;
    public ArrayList<FilterItem> checkboxItems;
    public CheckboxFilterAdapter rangeAdapter;
    public ArrayList<FilterItem> rangeItems;
    public CheckboxFilterAdapter sortAdapter;
    public ArrayList<FilterItem> sortItems;
    public RelativeLayout applyButton;
    public View applyView;

    public RecyclerView filterCardRecyclerView;
    public FilterCardAdapter filterCardAdapter;
    public ArrayList<FilterItem> filterCards;

    /**
     * Filter values sent with each list request; an empty string is sent as null.
     */
    public String checkboxFilter = "";
    public String rangeFilter = "";
    public String sortFilter = "";
    /**
     * Id of the selected tab; loadCategories resets it to empty so parseCategories selects the
     * first tab it builds.
     */
    public String selectedCategory;

    /**
     * Category id to display name, filled from the categories response and used as tab labels; an
     * id not in the map gives a null label.
     */
    public HashMap<String, String> categoryNames;
    /**
     * Raw categories response body, passed unchanged to the preference screen.
     */
    public String allCategories;
    public String preferenceCategories;
    public JSONArray categoryArray;
    public JSONArray preferenceArray;
    /**
     * Options for the first filter group; setupFilterLists reads it, so it must be set before that
     * runs.
     */
    public JSONArray checkboxArray;

    public LinearLayout noQuotaLayout;

    public ApiService apiService;
    public ApiManager apiManager;
    /**
     * Each new request overwrites this field, so onDestroy can cancel only the latest of the
     * filter, category, summary and list requests.
     */
    public Call<JsonElement> pendingCall;
    public Call<JsonElement> poinStatusCall;


    /**
     * Static wrapper so code outside the activity can run its back handling.
     */
    public static void callSuperOnBackPressed(PoinDashboardActivity activity) {
        activity.onBackPressed();
    }

    /**
     * Every finish opens DashboardActivity first: CLEAR_TOP removes activities above an existing
     * instance of it, and NO_HISTORY drops the reopened dashboard from the back stack once the
     * user leaves it.
     */
    @Override
    public void finish() {
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built before any view work because every request on this screen goes
        // through apiService.
        apiManager = new ApiManager(this.getApplicationContext());
        apiService = apiManager.getClient(true, false).create(ApiService.class);
        setContentView(R.layout.activity_poin_dashboard);

        // The light status bar flag draws dark icons so they stay visible on the white status bar
        // set below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Change Status Bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }

        // Half the screen height in pixels, rounded up, becomes the cap for the filter list; a
        // 1920 px tall display gives 960. This replaces the field default of 288 before any modal
        // can open.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        maxListHeight = (int) Math.ceil(height * 0.5);

        dashboardShimmer = findViewById(R.id.poin_dashboard_shimmer);
        bottomStatusLayout = findViewById(R.id.poin_bottom_status);
        activeStatusIcon = bottomStatusLayout.findViewById(R.id.poin_active_status);
        informationLabel = bottomStatusLayout.findViewById(R.id.poin_information);
        expiryLabel = bottomStatusLayout.findViewById(R.id.poin_will_exp);
        nextPoinIcon = bottomStatusLayout.findViewById(R.id.next_poin);
        tukarPoinLabel = bottomStatusLayout.findViewById(R.id.tukar_poin_blue_label);
        // With extras present, the strip is filled from them and no status request is sent. A key
        // that is absent gives null text, and an absent isNearExpired reads as false. Without
        // extras, the shimmer runs and the status reply goes to PoinStatusCallback.
        if (getIntent().getExtras() != null) {
            expiryLabel.setText(getIntent().getExtras().getString("poinRegularExpiry"));
            expiryLabel.setVisibility(View.VISIBLE);
            // true gives the yellow expiry colour; false or an absent flag gives grey.
            if (getIntent().getExtras().getBoolean("isNearExpired")) {
                expiryLabel.setTextColor(getResources().getColor(R.color.poin_expiration_yellow));
            } else {
                expiryLabel.setTextColor(getResources().getColor(R.color.poin_expiration_grey));
            }
            informationLabel.setText(getIntent().getExtras().getString("poinRegular"));
            Typeface poppinsBold = ResourcesCompat.getFont(this, R.font.poppinsbold);
            informationLabel.setTypeface(poppinsBold);
            activeStatusIcon.setVisibility(View.GONE);
            nextPoinIcon.setVisibility(View.GONE);
            tukarPoinLabel.setVisibility(View.VISIBLE);
            // In this branch the blue label becomes a history link instead of a redeem action.
            tukarPoinLabel.setText("Riwayat");
            tukarPoinLabel.setOnClickListener(new HistoryClickListener(this));
            bottomStatusLayout.setVisibility(View.VISIBLE);
            dashboardShimmer.setVisibility(View.GONE);
        } else {
            dashboardShimmer.startShimmer();
            poinStatusCall = apiService.getPoinStatus();
            // The catch covers only exceptions thrown by enqueue itself; replies and network
            // failures arrive in the callback.
            try {
                poinStatusCall.enqueue(new PoinStatusCallback(this));
            } catch (Exception e) {
                DialogHelper.showError(
                        getString(R.string.error_title_default),
                        getString(R.string.error_detail_default),
                        getString(R.string.error_button_label),
                        this
                );
            }
        }

        tabShimmer = findViewById(R.id.tab_shimmer_poin_dashboard);
        tabRecyclerView = findViewById(R.id.poin_tab_poin_dashboard);
        listShimmer = findViewById(R.id.list_shimmer_poin_dashboard);
        poinListView = findViewById(R.id.poin_list_poin_dashboard);
        noQuotaLayout = findViewById(R.id.no_quota_layout);
        navigationIcon = findViewById(R.id.atom_icon_navigation_bar);

        navigationIcon.setOnClickListener(new NavigationClickListener(this));

        tabLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        tabAdapter = new CategoryTabAdapter(this);
        tabAdapter.section = "poin";
        tabRecyclerView.setLayoutManager(tabLayoutManager);
        tabRecyclerView.setAdapter(tabAdapter);

        // poinItems goes to the adapter, and populatePoinList clears and refills it, then notifies
        // the adapter.
        poinItems = new ArrayList<>();
        poinListAdapter = new PoinListAdapter(poinItems, this);
        poinListView.setAdapter(poinListAdapter);

        loadingLayout = findViewById(R.id.loading_layout);

        // The apply area's background alpha marks its state: 100 when disabled, 255 when enabled.
        filterModalLayout = findViewById(R.id.filter_modal_layout);
        applyButton = filterModalLayout.findViewById(R.id.button_terapkan);
        applyView = filterModalLayout.findViewById(R.id.terapkan_view);

        categoryNames = new HashMap<>();

        // Filter Item card adapter
        filterCards = new ArrayList<>();
        // The list starts with two cards; later cards are set through setSelections and refresh.
        filterCards.add(new FilterItem("modal-all", "Filter", FilterItem.CARD_TYPE));
        filterCards.add(new FilterItem("sort-new", "Terbaru", FilterItem.CARD_TYPE));
        filterCardAdapter = new FilterCardAdapter(this, this, filterCards);
        filterCardRecyclerView = findViewById(R.id.filter_card_recyclerview);
        filterCardRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        filterCardRecyclerView.setAdapter(filterCardAdapter);
        filterCardRecyclerView.setVisibility(View.VISIBLE);

        // The loading overlay covers the screen while filter options load; showFilterModal hides
        // it.
        loadingLayout.setVisibility(View.VISIBLE);
        pendingCall = apiService.getFilterItems();
        pendingCall.enqueue(new PoinFilterCallback(this));

        // This reassigns pendingCall to the categories request.
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();

        Resources resources = this.getResources();
        String screenName = resources.getString(R.string.poin_dashboard_screen);
        // Reports the screen name to Firebase Analytics on each resume.
        app.firebaseAnalytics.setCurrentScreen(this, screenName, null);
    }

    /**
     * Builds the three option groups of the filter modal. Group 1 comes from checkboxArray with
     * title-cased labels, and groups 2 (point ranges) and 3 (sort order) are fixed. The type
     * numbers 1 to 3 are the same ones toggleFilterItem and getFilterValue use. Only the first
     * group's adapter is bound to checkboxListView here; the modal tabs swap adapters later. All
     * three adapters get this activity as modalListener. Throws JSONException if an entry of
     * checkboxArray cannot be read.
     */
    public static void setupFilterLists(PoinDashboardActivity activity) throws JSONException {
        activity.checkboxListView = activity.filterModalLayout.findViewById(R.id.checkbox_list);
        activity.checkboxItems = new ArrayList<>();
        for (int i = 0; i < activity.checkboxArray.length(); i++) {
            activity.checkboxItems.add(new FilterItem(
                    activity.checkboxArray.getString(i),
                    capitalize(activity.checkboxArray.getString(i)),
                    1
            ));
        }
        activity.checkboxAdapter = new CheckboxFilterAdapter(activity.checkboxItems, activity);
        activity.checkboxAdapter.modalListener = activity;
        activity.checkboxAdapter.notifyDataSetChanged();
        activity.checkboxListView.setAdapter(activity.checkboxAdapter);

        activity.rangeItems = new ArrayList<>();
        FilterOptionFactory.addOption("1", "0-50", 2, activity.rangeItems);
        FilterOptionFactory.addOption("2", "50-100", 2, activity.rangeItems);
        FilterOptionFactory.addOption("3", "100-500", 2, activity.rangeItems);
        activity.rangeItems.add(new FilterItem("4", "500+", 2));

        activity.rangeAdapter = new CheckboxFilterAdapter(activity.rangeItems, activity);
        activity.rangeAdapter.modalListener = activity;
        activity.rangeAdapter.notifyDataSetChanged();

        activity.sortItems = new ArrayList<>();
        FilterOptionFactory.addOption("high", "Poin Tertinggi", 3, activity.sortItems);
        activity.sortItems.add(new FilterItem("low", "Poin Terendah", 3));

        activity.sortAdapter = new CheckboxFilterAdapter(activity.sortItems, activity);
        activity.sortAdapter.modalListener = activity;
        activity.sortAdapter.notifyDataSetChanged();
    }

    // Title-cases every space-separated word and lower-cases the rest
    private static String capitalize(String text) {
        // Example: "JAKARTA barat" becomes "Jakarta Barat". Character.isSpaceChar matches Unicode
        // space separators but not tabs or newlines, so "a\tb" becomes "A\tb". Spaces are copied
        // as they are.
        StringBuilder builder = new StringBuilder(text.length());
        boolean capitalizeNext = true;
        for (char c : text.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                capitalizeNext = true;
            } else if (capitalizeNext) {
                c = Character.toTitleCase(c);
                capitalizeNext = false;
            } else {
                c = Character.toLowerCase(c);
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Turns a JSON array of item objects into PoinModel rows. An empty array hides the list and
     * shows the no-quota layout with its message; a non-empty one hides the shimmer and shows the
     * list. If an element is not an object, JSONException is thrown after earlier elements were
     * already added to poinItems.
     */
    public static void populatePoinList(PoinDashboardActivity activity, JSONArray array, String category) throws JSONException {
        // Each response carries the category it was requested for. A reply that no longer matches
        // the selected tab is dropped, so a slow reply for an earlier tab cannot replace or clear
        // the current list.
        if (category.equals(activity.selectedCategory)) {
            activity.poinItems.clear();
            if (array.length() == 0) {
                TextView lbl = (TextView) activity.noQuotaLayout.findViewById(R.id.no_quota_label);
                lbl.setText("Tidak ada Voucher yang ditampilkan");
                activity.listShimmer.stopShimmer();
                activity.listShimmer.setVisibility(View.GONE);
                activity.poinListView.setVisibility(View.GONE);
                activity.noQuotaLayout.setVisibility(View.VISIBLE);
            } else {

                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    PoinModel model = new PoinModel(item);
                    activity.poinItems.add(model);
                }
                // Index 0 exists here because the array was not empty.
                Log.e("poinList", activity.poinItems.get(0).json.toString());
                activity.poinListAdapter.notifyDataSetChanged();
                activity.poinListView.setAdapter(activity.poinListAdapter);
                activity.listShimmer.stopShimmer();
                Log.e("poinListAdapter", activity.poinListAdapter.items.get(0).json.toString());
                activity.listShimmer.setVisibility(View.GONE);
                activity.poinListView.setVisibility(View.VISIBLE);
            }
        } else {
            Log.e("Missmatch", " missmatch");
        }
    }

    /**
     * Cap in pixels for the filter list height; onCreate replaces it with half the screen height.
     */
    public int maxListHeight = 288;

    /**
     * Opens the filter modal on the location tab with the first option group showing. It sizes
     * checkboxListView from that group, wires the three tabs to swap the list's adapter, and
     * starts with apply disabled. Listeners are set again on every call and replace earlier ones.
     * checkboxListView and all three adapters are used directly, so setupFilterLists must have run
     * first.
     */
    public void showFilterModal() {
        ImageView closeButton = filterModalLayout.findViewById(R.id.filter_modal_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing restores full alpha; the next opening sets it back to 100.
                applyView.getBackground().setAlpha(255);
                filterModalLayout.setVisibility(View.GONE);
            }
        });

        LinearLayout locationTab = filterModalLayout.findViewById(R.id.tab_location);
        final ImageView locationLogo = locationTab.findViewById(R.id.location_logo);
        final LinearLayout poinTab = filterModalLayout.findViewById(R.id.tab_poin);
        final ImageView poinLogo = poinTab.findViewById(R.id.poin_logo);
        final LinearLayout sortTab = filterModalLayout.findViewById(R.id.tab_sort);
        final ImageView sortLogo = sortTab.findViewById(R.id.sort_logo);

        // This local is the same view as the applyButton field, since both are looked up by the
        // same id in filterModalLayout.
        final RelativeLayout applyButton = filterModalLayout.findViewById(R.id.button_terapkan);

        ListView listView = this.checkboxListView;
        int maxHeight = this.maxListHeight;

        // Size the list to its content, capped at half the screen height
        ListAdapter listAdapter = checkboxAdapter;
        // Each row is measured at most 500 dp wide (500 × density px) with unbounded height.
        // Example: three 48 px rows, 1 px dividers and 8 px padding at top and bottom give 144 + 2
        // + 16 = 162 px, under a 960 cap. Thirty such rows give 1440 + 29 + 16 = 1485 px, capped
        // to 960. With no rows the divider term is negative: 0 − 1 + 16 = 15 px.
        int totalHeight = 0;

        int measuredHeight;
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();

            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(
                        View.MeasureSpec.makeMeasureSpec((int) (500 * listView.getResources().getDisplayMetrics().density), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                measuredHeight = item.getMeasuredHeight();
                totalHeight += measuredHeight;
            }

            int separatorHeight = listView.getDividerHeight();

            // The height is computed only for the first group and stays when a tab swaps in the
            // range or sort adapter.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            totalHeight += separatorHeight * (numberOfItems - 1);
            totalHeight += listView.getPaddingTop();
            totalHeight += listView.getPaddingBottom();
            if (totalHeight <= maxHeight) {
                params.height = totalHeight;
            } else {
                params.height = maxHeight;
            }
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
        checkboxListView.setAdapter(checkboxAdapter);
        checkboxAdapter.notifyDataSetChanged();

        final int activeColor = getResources().getColor(R.color.nav_bar_active);
        final int inactiveColor = getResources().getColor(R.color.nav_bar_inactive);

        // The location tab starts active: active background and tint on its logo, inactive on the
        // other two.
        locationLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_active));
        poinLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_inactive));
        sortLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_inactive));

        locationLogo.setColorFilter(activeColor);
        poinLogo.setColorFilter(inactiveColor);
        sortLogo.setColorFilter(inactiveColor);

        // Each tab logs a filterOption_click event naming the tab, marks its own logo active and
        // binds its group's adapter to the shared list.
        locationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = FilterOptionFactory.createBundle("option_tab", "Location");
                app.firebaseAnalytics.logEvent(getString(R.string.filterOption_click), bundle);
                locationLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_active));
                poinLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_inactive));
                sortLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_inactive));
                checkboxListView.setAdapter(checkboxAdapter);
                checkboxAdapter.notifyDataSetChanged();

                locationLogo.setColorFilter(activeColor);
                poinLogo.setColorFilter(inactiveColor);
                sortLogo.setColorFilter(inactiveColor);
            }
        });

        poinTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = FilterOptionFactory.createBundle("option_tab", "Poin");
                app.firebaseAnalytics.logEvent(getString(R.string.filterOption_click), bundle);
                locationLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_inactive));
                poinLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_active));
                sortLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_inactive));
                checkboxListView.setAdapter(rangeAdapter);
                rangeAdapter.notifyDataSetChanged();

                locationLogo.setColorFilter(inactiveColor);
                poinLogo.setColorFilter(activeColor);
                sortLogo.setColorFilter(inactiveColor);
            }
        });

        sortTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = FilterOptionFactory.createBundle("option_tab", "Sort");
                app.firebaseAnalytics.logEvent(getString(R.string.filterOption_click), bundle);
                locationLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_inactive));
                poinLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_inactive));
                sortLogo.setBackground(getResources().getDrawable(R.drawable.ic_paket_base_active));
                checkboxListView.setAdapter(sortAdapter);
                sortAdapter.notifyDataSetChanged();

                locationLogo.setColorFilter(inactiveColor);
                poinLogo.setColorFilter(inactiveColor);
                sortLogo.setColorFilter(activeColor);
            }
        });

        // Apply starts disabled, faded and with no listener, until onFilterAction type 1 sees a
        // selection.
        applyView.getBackground().setAlpha(100);
        applyButton.setOnClickListener(null);
        filterModalLayout.setVisibility(View.VISIBLE);
        // Hides the overlay shown while filter options loaded in onCreate.
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Handles filter and tab events by type: 1 an option toggled in the modal, 2 with
     * "open-modal-all" opens the modal, 3 with "update-list" syncs the cards, 4 removes a card,
     * and anything else reloads. Type 2 with any other item falls through to the reload; type 3
     * with any other item does nothing. selectedCategory is first read from the adapter's selected
     * tab, so the tabs must already be set. Branches that change filters reload through a
     * recursive call with type 0.
     */
    @Override
    public void onFilterAction(int type, String item) {
        selectedCategory = tabAdapter.tabs.get(tabAdapter.selected).getId();
        if (type == 1) {
            // An option in the filter modal changed: enable "apply" only when something is selected
            if (!sortAdapter.getSelectedItems().isEmpty() || !rangeAdapter.getSelectedItems().isEmpty() || !checkboxAdapter.getSelectedItems().isEmpty()) {
                applyView.getBackground().setAlpha(255);
                // Apply copies the three groups' selections into the cards, reads back the filter
                // value for each group 1 to 3, reloads and closes the modal. The listener is
                // replaced on each toggle.
                applyButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                filterCardAdapter.setSelections(
                                        checkboxAdapter.selectedValues,
                                        rangeAdapter.selectedValues,
                                        sortAdapter.selectedValues
                                );
                                filterCardAdapter.refresh();

                                checkboxFilter = filterCardAdapter.getFilterValue(1);
                                rangeFilter = filterCardAdapter.getFilterValue(2);
                                sortFilter = filterCardAdapter.getFilterValue(3);

                                onFilterAction(0, "");
                                filterModalLayout.setVisibility(View.GONE);
                            }
                        }
                );
            } else {
                applyView.getBackground().setAlpha(100);
                applyButton.setOnClickListener(null);
            }
        } else if (type == 2 && item.equals("open-modal-all")) {
            showFilterModal();
        } else if (type == 3) {
            if (item.equals("update-list")) {
                filterCardAdapter.setSelections(
                        checkboxAdapter.selectedValues,
                        rangeAdapter.selectedValues,
                        sortAdapter.selectedValues
                );
                filterCardAdapter.refresh();
                checkboxFilter = filterCardAdapter.getFilterValue(1);
                rangeFilter = filterCardAdapter.getFilterValue(2);
                sortFilter = filterCardAdapter.getFilterValue(3);
                onFilterAction(0, "");
            }
        } else if (type == 4) {
            // A filter card was removed; item is "<key>_<filter type>"
            Log.e("DELETE FILTER", "pressed");
            loadingLayout.setVisibility(View.VISIBLE);
            // Example: "Jakarta_1" gives key "Jakarta" and viewType 1. "a_b_1" makes parseInt("b")
            // throw NumberFormatException, and an item with no underscore throws
            // ArrayIndexOutOfBoundsException.
            String key = item.split("_")[0];
            int viewType = Integer.parseInt(item.split("_")[1]);
            toggleFilterItem(key, viewType);
            checkboxFilter = filterCardAdapter.getFilterValue(1);
            rangeFilter = filterCardAdapter.getFilterValue(2);
            sortFilter = filterCardAdapter.getFilterValue(3);
            onFilterAction(0, "");
            loadingLayout.setVisibility(View.GONE);
        } else {
            // Reload the list for the selected category, or open preferences for "all"
            if (selectedCategory.equals("all")) {
                Intent intent = new Intent(this, PoinPreferenceActivity.class)
                        .putExtra("allCategories", allCategories)
                        .putExtra("preferenceCategories", preferenceCategories);
                startActivityForResult(intent, 11);
            } else {
                // The id is captured so the reply is tagged with the category it was requested
                // for, which populatePoinList compares against selectedCategory.
                final String category = selectedCategory;
                poinItems.clear();
                listShimmer.setVisibility(View.VISIBLE);
                listShimmer.startShimmer();
                poinListView.setVisibility(View.GONE);
                // Empty filters are passed as null rather than as empty strings.
                String checkboxVal = checkboxFilter.isEmpty() ? null : checkboxFilter;
                String rangeVal = rangeFilter.isEmpty() ? null : rangeFilter;
                String sortVal = sortFilter.isEmpty() ? null : sortFilter;
                pendingCall = apiService.getPoinListFiltered(category, checkboxVal, rangeVal, sortVal );
                pendingCall.enqueue(new PoinListCallback(this, category));
            }
            Log.e("category", selectedCategory);
        }
    }

    /**
     * Builds tabs from the given category ids, or from categoryArray's entries when the array is
     * empty, then adds a fixed "all" tab labelled Semua. While selectedCategory is empty, which
     * loadCategories ensures, the first tab built is selected and its id stored. Example: ids [x,
     * y] give tabs x (selected), y and all, and selectedCategory becomes x. Ends by loading the
     * list for that tab. selectedCategory must not be null.
     */
    public final void parseCategories(JSONArray categories) throws JSONException {
        Log.e("MASUK", "PARSE CATEGORY");
        tabs = new ArrayList<>();
        if (categories.length() != 0) {
            for (int i = 0; i < categories.length(); i++) {
                String category = categories.getString(i);
                CategoryTab tab;
                if (selectedCategory.isEmpty()) {
                    selectedCategory = category;
                    tab = new CategoryTab(category, category, true);
                } else {
                    tab = new CategoryTab(category, category, false);
                }
                // Labels come from categoryNames; an id not in the map gives a null label.
                tab.label = categoryNames.get(category);
                tabs.add(tab);
            }
        } else {
            // Default categories
            JSONArray defaultCategories = categoryArray;
            // At most the first five entries of categoryArray become default tabs.
            for (int i = 0; i < Math.min(5, defaultCategories.length()); i++) {
                JSONObject category = defaultCategories.getJSONObject(i);
                CategoryTab tab;
                if (selectedCategory.isEmpty()) {
                    selectedCategory = category.getString("id");
                    tab = new CategoryTab(category.getString("id"), category.getString("id"), true);
                } else {
                    tab = new CategoryTab(category.getString("id"), category.getString("id"), false);
                }
                tab.label = categoryNames.get(category.getString("id"));
                tabs.add(tab);
            }
        }

        CategoryTab tab = new CategoryTab("all", "all", false);
        tab.label = "Semua";
        tabs.add(tab);

        // The listener and items are set before the reload, because onFilterAction reads the
        // selected tab from the adapter.
        tabAdapter.setItems(tabs);
        tabAdapter.listener = this;
        tabAdapter.notifyDataSetChanged();
        tabShimmer.setVisibility(View.GONE);
        tabRecyclerView.setVisibility(View.VISIBLE);
        onFilterAction(0, "");
    }

    /**
     * Flips selected on every item in the group whose key matches, so duplicate keys all flip; a
     * type other than 1 to 3 changes nothing.
     */
    public void toggleFilterItem(String key, int type) {
        if (type == 1) {
            for (int i = 0; i < checkboxItems.size(); i++) {
                if (checkboxItems.get(i).key.equals(key)) {
                    checkboxItems.get(i).selected = !checkboxItems.get(i).selected;
                }
            }
            checkboxAdapter.notifyDataSetChanged();
        } else if (type == 2) {
            for (int i = 0; i < rangeItems.size(); i++) {
                if (rangeItems.get(i).key.equals(key)) {
                    rangeItems.get(i).selected = !rangeItems.get(i).selected;
                }
            }
            rangeAdapter.notifyDataSetChanged();
        } else if (type == 3) {
            for (int i = 0; i < sortItems.size(); i++) {
                if (sortItems.get(i).key.equals(key)) {
                    sortItems.get(i).selected = !sortItems.get(i).selected;
                }
            }
            sortAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static wrapper that lets code outside the activity run parseCategories.
     */
    public static void parseCategoriesFrom(PoinDashboardActivity activity, JSONArray categories) throws JSONException {
        activity.parseCategories(categories);
    }

    /**
     * Clears the selection and shows both shimmers, then requests categories. A reply with code
     * 401 shows no dialog here and leaves the shimmers running. Any other unsuccessful reply, for
     * example 500, goes to onFailure with a null throwable and shows the error dialog.
     */
    public final void loadCategories() {

        selectedCategory = "";
        tabShimmer.setVisibility(View.VISIBLE);
        tabRecyclerView.setVisibility(View.GONE);
        poinListView.setVisibility(View.GONE);
        listShimmer.setVisibility(View.VISIBLE);
        pendingCall = apiService.getCategories();
        pendingCall.enqueue(new Callback<JsonElement>() {
            @Override public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if(response.isSuccessful() && response.body() != null) {
                    try{
                        // The body is a JsonElement, so its string form is checked rather than the
                        // raw bytes.
                        if (response.body().toString().length() == 0) {
                            Log.e("Masuk", "Kosong");
                        } else  {
                            // Each entry must be an object with "id" and "name"; otherwise
                            // getJSONObject or getString throws.
                            categoryArray = new JSONArray(response.body().toString());
                            allCategories = response.body().toString();

                            for (int i = 0; i < categoryArray.length(); i++) {
                                categoryNames.put(categoryArray.getJSONObject(i).getString("id"), categoryArray.getJSONObject(i).getString("name"));
                            }

                            // The summary is requested only after the categories parse. An empty
                            // body ends the chain here and leaves the tab shimmer visible. A
                            // JSONException, an error answer or a failed call shows the error
                            // dialog in place of the shimmers.
                            pendingCall = apiService.getPoinSummary();
                            pendingCall.enqueue(new CategoryCallback(PoinDashboardActivity.this));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                } else if (response.code() != 401) {
                    onFailure(call, null);
                }
            }

            @Override public void onFailure(Call<JsonElement> call, Throwable throwable) {
                // A call cancelled by onDestroy shows nothing.
                if (call.isCanceled()) return;
                tabShimmer.setVisibility(View.GONE);
                listShimmer.setVisibility(View.GONE);
                DialogHelper.showError(getString(R.string.error_title_default), getString(R.string.error_detail_default),
                        getString(R.string.error_button_label), PoinDashboardActivity.this);
            }
        });
    }

    /**
     * Code 11 matches the preference launch; any result other than RESULT_OK keeps the current
     * tabs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                loadCategories();
            }
        }
    }

    /**
     * Only a request that was started is cancelled; the loadCategories callback then sees
     * isCanceled and stays silent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingCall != null && pendingCall.isExecuted()) {
            pendingCall.cancel();
        }
    }

}
