/*
 * Shows the details of one package offer: its name, price, optional original price, validity,
 * terms, description and a list of bonus items. onCreate binds the views, builds a BonusAdapter
 * over the bonusItems list and an ApiService client, attaches the toggle, back and buy listeners,
 * and then calls loadPackageDetails. That method takes the offer either from a "deeplink" extra,
 * fetching it by id in the background while a shimmer placeholder shows, or from a JSON string in
 * the "data" extra, which it parses at once. Each path logs a Firebase view_item event and fills
 * the views, and parse or response errors replace the content with the no-quota layout. The
 * deep-link flag makes Back open the dashboard in a cleared task.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.ViewHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import com.app.core.controller.BuyButtonListener;
import com.app.core.controller.DescriptionToggleListener;
import com.app.core.controller.NavigationBackListener;
import com.app.core.controller.TermsToggleListener;
import client.mobile.common.util.MsisdnFormatter;
import com.app.core.view.bonus.BonusAdapter;
import com.app.core.view.bonus.BonusItem;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageDetailsActivity extends BaseActivity {

    /**
     * The offer being shown, set in loadPackageDetails from the "data" extra or from the fetched
     * response.
     */
    public JSONObject packageJson;

    public ScrollView scrollView;
    public ShimmerFrameLayout shimmerLayout;
    public View buyLayout;
    public View navigationBar;
    public LinearLayout termsLayout, descriptionLayout, noQuotaLayout;
    public ExpandableRelativeLayout termsExpandable, descriptionExpandable;
    public ListView bonusList;
    public TextView nameText, priceText, originalPriceText, validityText, termsText, descriptionText;
    public ImageView termsChevron, descriptionChevron;

    /**
     * The list that bonusAdapter wraps: both load paths append to it and then notify the adapter,
     * so replacing this object would cut the link to the adapter.
     */
    public ArrayList<BonusItem> bonusItems;

    public ApiManager serviceFactory;
    public ApiService offerService;
    public BonusAdapter bonusAdapter;
    /**
     * The pending request for a deep-linked offer, created only on the deep-link path.
     */
    public Call<JsonObject> offerCall;

    /**
     * Both start true, matching onCreate, which expands the terms and description sections.
     */
    public boolean isTermsVisible = true, isDescriptionVisible = true;

    public Intent intent;
    /**
     * Set only on the deep-link path. onBackPressed reads it to open the dashboard instead of
     * going back as usual.
     */
    public Boolean isDeepLink=false;

    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Static and given the activity, so the anonymous callback can call it with the outer
     * instance. It shows the scroll content and hides the shimmer.
     */
    public static void showContent(PackageDetailsActivity activity)
    {
        activity.scrollView.setVisibility(View.VISIBLE);
        activity.shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * The "data" branch, and a deep link without an offer id, let JSONException escape to onCreate.
     * The deep-link callback catches its own parse errors.
     */
    public final void loadPackageDetails() throws JSONException {
        // A "deeplink" extra takes precedence, and the "data" extra is read only when it is
        // absent.
        if(getIntent().hasExtra("deeplink")) {
            // Deep link: the offer id is the last path segment of the link
            String deeplink = getIntent().getStringExtra("deeplink");
            Uri uri = Uri.parse(deeplink);
            isDeepLink=true;
            // For a link whose path is /offers/12345 this gives "12345". A link with no path gives
            // null, which is turned into a JSONException so that onCreate shows the no-quota
            // layout.
            String offerId = uri.getLastPathSegment();
            if (offerId == null) throw new JSONException("No offer id in " + deeplink);
            Log.e("OfferDetail Id", offerId);

            // The content is hidden and the shimmer shown while the request is pending, and the
            // callbacks below set them again.
            offerCall = offerService.getOffer(offerId);
            scrollView.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            // This try covers only the enqueue call. Code inside the callbacks runs later and its
            // exceptions never reach this catch.
            try {

                offerCall.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.body() != null) {
                            Log.e("OfferDetail success", response.body().toString());
                            try {
                                // The Gson body is turned back into text and parsed with org.json,
                                // and then the "offer" member, read as a string, is parsed again.
                                // A missing or non-object offer makes that parse throw into the
                                // catch below.
                                JSONObject respData = new JSONObject(response.body().toString());
                                packageJson = new JSONObject(respData.optString("offer"));

                                System.out.println("PackageDetail ID: "+packageJson.toString());

                                Bundle item = new Bundle();
                                // The opt getters fall back to an empty string or 0 instead of
                                // throwing, so a missing id, name or numericPrice still logs, with
                                // a price of 0.0.
                                item.putString(FirebaseAnalytics.Param.ITEM_ID, packageJson.optString("id"));
                                item.putString(FirebaseAnalytics.Param.ITEM_NAME, packageJson.optString("name"));
                                item.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Acmecell");
                                item.putDouble(FirebaseAnalytics.Param.PRICE, packageJson.optInt("numericPrice"));
                                item.putString(FirebaseAnalytics.Param.CURRENCY, "IDR");

                                Bundle param = new Bundle();
                                param.putBundle(FirebaseAnalytics.Param.ITEMS, item);

                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, param);

                                nameText.setText(packageJson.optString("name"));
                                priceText.setText(packageJson.optString("price"));
                                validityText.setText(packageJson.optString("productLength"));

                                // A missing originalPrice reads as an empty string through
                                // optString. When MsisdnFormatter.isEmpty reports it empty, the
                                // row is hidden, otherwise it shows the formatted price.
                                if(MsisdnFormatter.isEmpty(packageJson.optString("originalPrice")))
                                {
                                    originalPriceText.setVisibility(View.GONE);
                                } else {
                                    originalPriceText.setText(MsisdnFormatter.formatPrice(packageJson.optString("originalPrice")));
                                }

                                // Terms and description are shown only when both keys exist, and
                                // if either is missing both headers and both expandable bodies are
                                // hidden. Html.fromHtml followed by toString keeps only the plain
                                // text of the markup.
                                if(packageJson.has("terms") && packageJson.has("longDesc")) {
                                    termsText.setText(Html.fromHtml(packageJson.getString("terms")).toString());
                                    descriptionText.setText(Html.fromHtml(packageJson.getString("longDesc")).toString());
                                } else {
                                    termsExpandable.setVisibility(View.GONE);
                                    termsLayout.setVisibility(View.GONE);
                                    descriptionLayout.setVisibility(View.GONE);
                                    descriptionExpandable.setVisibility(View.GONE);
                                }

                                // getJSONArray throws when "bonus" is absent, so that offer ends
                                // in the no-quota layout. A failure partway through the loop
                                // leaves the items added so far in the list.
                                JSONArray jsonArray = packageJson.getJSONArray("bonus");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    bonusItems.add(new BonusItem(obj.getString("class"), obj.getString("name"), obj.getString("quota")));
                                }

                                // The adapter has to be notified here, because the same calls at
                                // the end of the method ran right after enqueue, while the list
                                // was still empty.
                                bonusAdapter.notifyDataSetChanged();
                                ViewHelper.fitListHeight(bonusList);

                            } catch (JSONException ex) {
                                noQuotaLayout.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                                shimmerLayout.setVisibility(View.GONE);
                            }
                        } else if(response.raw().code()!=401) {
                            // Unauthorized responses leave the layout as it is
                            noQuotaLayout.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                            shimmerLayout.setVisibility(View.GONE);
                        }

                        // The shimmer is always hidden once the call completes; the content shows
                        // unless an error branch above put up the no-quota layout.
                        if (noQuotaLayout.getVisibility() != View.VISIBLE) showContent(PackageDetailsActivity.this);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Log.e("OfferDetail Failure","fail");
                        call.cancel();
                        // Unlike the error branches above, a network failure reveals the content
                        // area, still holding its unfilled views, instead of the no-quota layout.
                        showContent(PackageDetailsActivity.this);
                    }
                });

            }
            catch (Exception e){
                // If enqueue itself throws, the content is shown and the shimmer hidden, without
                // the no-quota layout.
                Log.e("OfferDetail exp","exp"+e.toString());
                scrollView.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);
            }

        } else {
            // This path reads the intent field set in onCreate. Its get getters throw
            // JSONException for any missing key, including category and highlightedBonus, which
            // the deep-link path never reads, so an incomplete offer ends in onCreate's catch.
            Log.e("Data",intent.getExtras().getString("data"));
            packageJson = new JSONObject(intent.getExtras().getString("data"));
            System.out.println("PackageDetail ID: "+packageJson.toString());

            Bundle item = new Bundle();
            item.putString(FirebaseAnalytics.Param.ITEM_ID, packageJson.getString("id"));
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, packageJson.getString("name"));
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, packageJson.getString("category"));
            item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, packageJson.getString("highlightedBonus"));
            item.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Acmecell");
            item.putDouble(FirebaseAnalytics.Param.PRICE, packageJson.getInt("numericPrice"));
            // An absent itemList extra is stored as a null string in the bundle.
            item.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, intent.getExtras().getString("itemList"));
            item.putString(FirebaseAnalytics.Param.CURRENCY, "IDR");

            Bundle param = new Bundle();
            param.putBundle(FirebaseAnalytics.Param.ITEMS, item);

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, param);

            nameText.setText(packageJson.getString("name"));
            priceText.setText(packageJson.getString("price"));
            validityText.setText(packageJson.getString("productLength"));

            if(MsisdnFormatter.isEmpty(packageJson.getString("originalPrice")))
            {
                originalPriceText.setVisibility(View.GONE);
            } else {
                originalPriceText.setText(MsisdnFormatter.formatPrice(packageJson.getString("originalPrice")));
            }

            termsText.setText(Html.fromHtml(packageJson.getString("terms")).toString());
            descriptionText.setText(Html.fromHtml(packageJson.getString("longDesc")).toString());

            JSONArray jsonArray = packageJson.getJSONArray("bonus");

            for(int i = 0; i<jsonArray.length(); i++)
            {
                JSONObject obj = jsonArray.getJSONObject(i);

                bonusItems.add(new BonusItem(obj.getString("class"), obj.getString("name"), obj.getString("quota")));
            }
        }
        // On the data path this refreshes the list after the loop. On the deep-link path it runs
        // before the response arrives, while the list is still empty.
        bonusAdapter.notifyDataSetChanged();
        ViewHelper.fitListHeight(bonusList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_package_details);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }

        descriptionExpandable = (ExpandableRelativeLayout) findViewById(R.id.expandableLayoutDeskripsi);
        // Both sections start expanded, which matches the initial true values of the visibility
        // flags.
        descriptionExpandable.expand();
        descriptionLayout = (LinearLayout) findViewById(R.id.deskripsi_paket_layout);

        termsExpandable = (ExpandableRelativeLayout) findViewById(R.id.expandableLayoutSyarat);
        termsExpandable.expand();
        termsLayout = (LinearLayout) findViewById(R.id.syarat_paket_layout);

        bonusList = (ListView) findViewById(R.id.bonus_list);
        buyLayout = findViewById(R.id.beli_layout);

        nameText = (TextView) findViewById(R.id.detail_package_name);
        originalPriceText = (TextView) findViewById(R.id.detail_package_price);
        priceText = (TextView) findViewById(R.id.detail_package_quota);
        validityText = (TextView) findViewById(R.id.detail_package_berlaku);

        termsText = (TextView) findViewById(R.id.textSyarat);
        descriptionText = (TextView) findViewById(R.id.textDeskripsi);

        descriptionChevron = (ImageView) findViewById(R.id.deskripsi_chevron);
        termsChevron = (ImageView) findViewById(R.id.syarat_chevron);

        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.payment_loading_shimmer);
        scrollView = (ScrollView) findViewById(R.id.package_detail_main);
        noQuotaLayout = (LinearLayout) findViewById(R.id.no_quota_layout);

        // Must be assigned before loadPackageDetails, because its data path reads this field.
        intent = getIntent();

        // The list must exist before the adapter is built over it, and the service below must
        // exist before loadPackageDetails uses it on the deep-link path.
        bonusItems = new ArrayList<>();

        bonusAdapter = new BonusAdapter(bonusItems,getApplicationContext());

        serviceFactory = new ApiManager(this);
        offerService = serviceFactory.getClient(true,false).create(ApiService.class);

        termsLayout.setOnClickListener(new TermsToggleListener(this));
        descriptionLayout.setOnClickListener(new DescriptionToggleListener(this));

        navigationBar = findViewById(R.id.atom_icon_navigation_bar);
        navigationBar.setOnClickListener(new NavigationBackListener(this));
        buyLayout.setOnClickListener(new BuyButtonListener(this));
        bonusList.setAdapter(bonusAdapter);

        // A JSONException thrown synchronously, from parsing the "data" extra or from a deep link
        // without an offer id, ends here and shows the no-quota layout.
        try {
            loadPackageDetails();
        } catch (JSONException e) {
            noQuotaLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if(!isDeepLink) {
            super.onBackPressed();
        } else {
            // NEW_TASK together with CLEAR_TASK clears the existing task, so the dashboard becomes
            // its root and this activity leaves with the cleared task rather than through finish.
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume this reports the screen and then logs a custom event named by the same
        // string resource, with the value from app.getPreviousEvent attached as previous_event.
        mFirebaseAnalytics.setCurrentScreen(this, getString(R.string.package_detail_screen), null);

        Bundle bundle = new Bundle();
        bundle.putString("previous_event", app.getPreviousEvent());

        mFirebaseAnalytics.logEvent(getString(R.string.package_detail_screen), bundle);
    }
}
