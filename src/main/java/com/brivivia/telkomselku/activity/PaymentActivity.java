/*
 * Shows the payment screen for one credit ("pulsa") or package product passed in through the
 * launching Intent, lists the payment methods that product allows, and starts the purchase.
 * onCreate parses the extras, binds the views, fills in the product details, logs an analytics
 * view event, and then requests the payment methods. The static helpers take the activity as a
 * parameter and read or write its public fields. The shared fields are productData, purchaseKey,
 * itemName, itemPrice, bMsisdn, the balances and paymentAdapter. The methods list is built once
 * the method array and balance data are in place, and processPurchase then sends the selected
 * method either to the purchase API or to the PIN screen.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.DialogHelper;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import core.listener.BackClickListener;
import core.listener.BeliClickListener;
import core.listener.CheckoutCallback;
import core.listener.ClosePinModalListener;
import core.listener.LoadBalanceCallback;
import core.listener.LoadMethodsCallback;
import core.listener.LoadPackagesCallback;
import core.listener.PaymentRequestCallback;
import core.listener.PinConfirmClickListener;
import core.listener.ProcessPurchaseCallback;
import core.listener.ResendPinClickListener;
import core.ui.adapter.PaymentMethodAdapter;
import core.ui.adapter.PaymentMethodItem;
import core.ui.model.purchase.PurchaseType;
import client.mobile.common.util.MsisdnFormatter;

import com.chaos.view.PinView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state lives in public fields so that the listener and callback classes built with
 * this activity can reach it. They reach it directly or through the static helpers below.
 */
public class PaymentActivity extends BaseActivity {

    public Intent intent;
    public RelativeLayout pinModal;
    public LinearLayout pointsContainer;
    public TextView pointsValueView;

    public ListView paymentListView;
    public PaymentMethodAdapter paymentAdapter;
    public ArrayList<PaymentMethodItem> paymentItems;

    public ShimmerFrameLayout paymentShimmer;
    public RelativeLayout beliLayout;

    public TextView paymentNameView, destinationNumberView, validityView, addCreditView;
    public RelativeLayout loadingLayout;
    /**
     * Retrofit calls are kept in fields so that onDestroy can cancel any that are still running
     * when the screen closes.
     */
    public Call<JsonObject> productCall, balanceCall, paymentCall, checkoutCall;

    /**
     * Empty means the purchase is for the user's own number. bindProductDetails then shows the
     * app's own MSISDN, and checkout and the PIN screen receive this empty value.
     */
    public String bMsisdn = "";
    public JSONObject productData, tcashBalanceData, airtimeBalanceData;
    /**
     * requestId and token are only read here, by requestPayment. They stay null unless set from
     * outside before that call.
     */
    public String purchaseKey, token, requestId, rawData;
    public View parentView;

    public ApiManager apiManager;
    public ApiService apiService;

    public JSONArray paymentMethodsArray;
    public ShimmerFrameLayout buttonShimmer;
    /**
     * Numeric balances are filled in by loadPaymentMethods and compared with the product price in
     * processPurchase. They stay 0 until then, so any positive price fails the balance check
     * before the balances are loaded.
     */
    public int airtimeBalance = 0, tcashBalance = 0;
    /**
     * While false, the LinkAja row is built with empty balance text and its loaded flag off, and
     * tcashBalance is not parsed.
     */
    public boolean balanceLoaded = false;
    /**
     * Lower-cased payment method names the product permits. loadPaymentMethods matches them
     * against the lower-cased names from the methods API.
     */
    public ArrayList<String> allowedMethods;

    /**
     * Display name and formatted price, set by bindProductDetails. They are reused by checkout, by
     * the analytics and by the PIN modal.
     */
    public String itemName, itemPrice;

    public PurchaseType purchaseType;

    public FirebaseAnalytics analytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_payment);

        try {
            // Change status bar font color
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            // Resources.getColor with a Theme exists only from API 23. Older Lollipop devices use
            // the deprecated overload, and below Lollipop the status bar colour is left alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground, getTheme()));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
            }

            // The order matters: bindViews must run before bindProductDetails writes into the
            // views, and readIntentExtras must run first because both later steps need productData
            // and purchaseKey.
            readIntentExtras();
            bindViews();
            bindProductDetails();

            // Both listeners receive the activity itself so they can call back into the static
            // helpers.
            beliLayout.setOnClickListener(new BeliClickListener(this));
            parentView.findViewById(R.id.atom_icon_navigation_bar).setOnClickListener(new BackClickListener(this));

        } catch (JSONException e) {
            e.printStackTrace();
            DialogHelper.showError(getString(R.string.error_title_default), getString(R.string.error_detail_default),
                    getString(R.string.error_button_label), this);
            // Returning here means the payment-methods request is never sent when the product data
            // cannot be read.
            return;
        }

        paymentShimmer.setVisibility(View.VISIBLE);
        // The methods request is sent only after setup succeeds. Its callback gets this activity
        // to work on.
        apiService.getPaymentMethods().enqueue(new LoadMethodsCallback(this));
    }

    public final void readIntentExtras() throws JSONException {
        intent = getIntent();
        // A missing or malformed "data" extra throws JSONException. onCreate catches it, shows the
        // error dialog and skips the rest of its setup.
        productData = new JSONObject(getIntent().getExtras().getString("data", ""));
        // "key" picks the product kind. "pulsa" and "paket" are the values the code branches on,
        // and any other value takes the non-pulsa paths.
        purchaseKey = getIntent().getExtras().getString("key");

        Log.e("type", purchaseKey);

        apiManager = new ApiManager(this);

        rawData = getIntent().getExtras().getString("data");
        Log.e("data", rawData);

        // One ApiService is built here and reused by checkout, requestPayment, loadPackages and
        // loadBalance. processPurchase builds its own from the same manager.
        apiService = apiManager.getClient(true, false).create(ApiService.class);

        allowedMethods = new ArrayList<>();

        // Packages list their methods as objects inside "prices", each with a "paymentMethod"
        // field. Other products carry a plain "paymentMethod" array. Both are lower-cased so the
        // later matching is case-insensitive.
        if (purchaseKey.equals("paket")) {
            JSONArray listPrices = productData.getJSONArray("prices");

            for (int j = 0; j < listPrices.length(); j++) {
                JSONObject priceObj = listPrices.getJSONObject(j);
                // A product whose prices list the same method twice adds it twice. That is
                // harmless, since the list is only checked with contains.
                allowedMethods.add(priceObj.getString("paymentMethod").toLowerCase());
            }
        }
        else {
            JSONArray listMethods = productData.getJSONArray("paymentMethod");

            for (int j = 0; j < listMethods.length(); j++) {
                allowedMethods.add(listMethods.get(j).toString().toLowerCase());
            }
        }


        purchaseType = (PurchaseType) getIntent().getExtras().get("purchaseType");
        // bMsisdn keeps its "" default when the extra is absent or empty.
        if (getIntent().getExtras().getString("bMsisdn") != null && !getIntent().getExtras().getString("bMsisdn").isEmpty()) {
            bMsisdn = getIntent().getExtras().getString("bMsisdn");
        }
    }

    public final void bindViews() {
        paymentListView = findViewById(R.id.pembayaran_list_view);
        parentView = findViewById(R.id.parent_view_payment);

        paymentNameView = findViewById(R.id.payment_name);
        destinationNumberView = findViewById(R.id.nomor_tujuan_payment);
        validityView = findViewById(R.id.masa_berlaku_payment);
        paymentShimmer = findViewById(R.id.payment_loading_shimmer);
        beliLayout = findViewById(R.id.beli_layout);
        addCreditView = findViewById(R.id.add_credit);
        loadingLayout = findViewById(R.id.loading_layout);
        buttonShimmer = findViewById(R.id.button_shimmer);
        pinModal = findViewById(R.id.pin_modal);
        pointsContainer = findViewById(R.id.poin_payment_container);
        pointsValueView = findViewById(R.id.poin_payment_value);

        // Both shimmers run while the list and the buy button stay hidden. loadPaymentMethods
        // later reverses all four settings.
        paymentShimmer.setVisibility(View.VISIBLE);
        buttonShimmer.setVisibility(View.VISIBLE);
        paymentShimmer.startShimmer();
        buttonShimmer.startShimmer();
        paymentListView.setVisibility(View.GONE);
        beliLayout.setVisibility(View.GONE);
    }

    public final void showInsufficientBalance(String description) {
        DialogHelper.showError(
                "Maaf Saldo anda tidak mencukupi",
                description,
                "Oke",
                this
        );
    }

    /**
     * Fills in the product card and logs a Firebase VIEW_ITEM event. Credit products read
     * convertedValue, cost, convertedCost and expiryExtended, while the others read name,
     * numericPrice, price and productLength. Any required key that is missing throws JSONException
     * up to onCreate.
     */
    public final void bindProductDetails() throws JSONException {
        Bundle productDetails = new Bundle();
        productDetails.putString("item_id", productData.getString("id"));

        if (purchaseKey.equals("pulsa")) {
            productDetails.putString("item_name", productData.getString("convertedValue"));
            itemName = productData.getString("convertedValue");
            productDetails.putString("item_category", "CREDIT");
            paymentNameView.setText(productData.getString("convertedValue"));

            // Validity is shown in days. For example, an expiryExtended of "30" is displayed as
            // "30 hari".
            validityView.setText(productData.getString("expiryExtended").concat(" hari"));
            productDetails.putDouble("price", productData.getInt("cost"));
            itemPrice = productData.getString("convertedCost");

            // Reading "poin" throws when the key is absent, so the catch hides the points row for
            // credit products without points.
            try {
                if (productData.getString("poin") == null) {

                } else {
                    pointsValueView.setText(productData.getString("poin"));
                    pointsContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                pointsContainer.setVisibility(View.GONE);
            }

            addCreditView.setText("Beli Pulsa");
        } else {
            paymentNameView.setText(productData.getString("name"));
            itemName = productData.getString("name");
            validityView.setText(productData.getString("productLength"));
            productDetails.putString("item_name", productData.getString("name"));
            // optString is used so a missing category becomes "" instead of aborting setup.
            // processPurchase uses getString for the same key.
            productDetails.putString("item_category", productData.optString("category"));
            productDetails.putDouble("price", productData.getInt("numericPrice"));
            itemPrice = productData.getString("price");

            // "purchase" (in any case) means a one-off buy. Any other autoRenewal value is treated
            // as a subscription, and processPurchase applies the same rule when setting the
            // "subscribe" flag.
            if (productData.getString("autoRenewal").toLowerCase().equals("purchase")) {
                addCreditView.setText("Beli Paket");
            } else {
                addCreditView.setText("Langganan");
            }
        }

        productDetails.putString("currency", "IDR");

        Bundle eventPurchase = new Bundle();
        eventPurchase.putBundle(FirebaseAnalytics.Param.ITEMS, productDetails);

        // Deeplink launches carry no list context, so package_list and package_position are added
        // only when the screen was opened from a list.
        if (!intent.hasExtra("deeplink")){
            productDetails.putString("package_list", intent.getExtras().getString("itemList"));

            productDetails.putString("package_position", intent.getExtras().getString("position"));
        }

        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventPurchase);

        // Formats the recipient number shown on screen, using bMsisdn when one was passed and the
        // app's own number otherwise.
        if (bMsisdn == null || bMsisdn.isEmpty()) {
            destinationNumberView.setText(MsisdnFormatter.format(app.getMsisdn(this)));
        } else {
            destinationNumberView.setText(MsisdnFormatter.format(bMsisdn));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each call is cancelled only if it was started (isExecuted() returns true).
        if (productCall != null && productCall.isExecuted()) {
            productCall.cancel();
        }

        if (balanceCall != null && balanceCall.isExecuted()) {
            balanceCall.cancel();
        }

        if (checkoutCall != null && checkoutCall.isExecuted()) {
            checkoutCall.cancel();
        }

        if (paymentCall != null && paymentCall.isExecuted()) {
            paymentCall.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen and event logging run on every resume, not just the first, and attach the
        // previous event name from app state.
        analytics.setCurrentScreen(PaymentActivity.this, getString(R.string.payment_screen), null);

        Bundle previousScreenExtra = new Bundle();
        previousScreenExtra.putString("previous_event", app.getPreviousEvent());
        analytics.logEvent(getString(R.string.payment_screen), previousScreenExtra);
    }

    /**
     * Sends name, formatted price and recipient to the checkout endpoint and shows the loading
     * overlay. The call is stored in checkoutCall so onDestroy can cancel it.
     */
    public static void checkout(final PaymentActivity that) {
        that.loadingLayout.setVisibility(View.VISIBLE);

        HashMap<String, Object> params = new HashMap<>();
        params.put("item", that.itemName);
        params.put("price", that.itemPrice);
        params.put("bMsisdn", that.bMsisdn);

        that.checkoutCall = that.apiService.checkout(params);
        that.checkoutCall.enqueue(new CheckoutCallback(that));
    }

    /**
     * Logs a BEGIN_CHECKOUT event and then acts on the method selected in the adapter, which must
     * already exist. Airtime goes straight to the purchase API after a balance check, and tcash
     * opens PaymentPinActivity after its own balance check. Any other method does nothing.
     */
    public static void processPurchase(final PaymentActivity that) throws JSONException {

        // Lower-cased so the switch below matches "airtime" and "tcash" whatever case the adapter
        // holds.
        String paymentMethod = that.paymentAdapter.selectedMethod.toLowerCase();

        // add checkout event

        Bundle product = new Bundle();
        product.putString(FirebaseAnalytics.Param.ITEM_ID, that.productData.getString("id"));
        product.putString("package_themes", "No Box");
        product.putString("package_brand", "Telkomsel");

        if (that.purchaseKey.equals("pulsa")) {
            product.putString(FirebaseAnalytics.Param.ITEM_NAME, that.productData.getString("convertedValue"));
            product.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "CREDIT");
            product.putDouble(FirebaseAnalytics.Param.PRICE, that.productData.getInt("cost"));
        } else {
            product.putString(FirebaseAnalytics.Param.ITEM_NAME, that.productData.getString("name"));
            product.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, that.productData.getString("category"));
            product.putDouble(FirebaseAnalytics.Param.PRICE, that.productData.getInt("numericPrice"));
        }
        product.putString(FirebaseAnalytics.Param.CURRENCY, "IDR");
        product.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
        product.putString("package_list", that.intent.getExtras().getString("itemList"));

        ArrayList<Bundle> products = new ArrayList<>();
        products.add(product);

        Bundle event = new Bundle();
        event.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS, products);
        event.putLong("checkout_step", 1);

        // The checkout option label follows the same split as the method list. LinkAja is used for
        // tcash, and for everything else "Pulsa" is used for prepaid and "Tambah ke Tagihan" for
        // postpaid.
        if (paymentMethod.toLowerCase().equals("tcash")) {
            event.putString("checkout_option", "LinkAja");
        } else {
            if (app.getPostpaidStatus(that.getApplicationContext()).equals("false")) {
                event.putString("checkout_option", "Pulsa");
            } else {
                event.putString("checkout_option", "Tambah ke Tagihan");
            }
        }

        // The event name is saved in app state first, which onResume later reads back as
        // "previous_event".
        app.saveLastEvent(that.getApplicationContext(), FirebaseAnalytics.Event.BEGIN_CHECKOUT);
        that.analytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, event);

        int price;
        // Credit products are priced by "cost", others by "numericPrice". This integer is what
        // gets compared against the stored balances.
        if (that.purchaseKey.equals("pulsa")) {
            price = that.productData.getInt("cost");
        } else {
            price = that.productData.getInt("numericPrice");
        }

        switch (paymentMethod) {
            case "airtime":
                // Postpaid users are billed later, so the balance only matters for prepaid
                if (price <= that.airtimeBalance || !app.getPostpaidStatus(that.getApplicationContext()).equals("false")) {
                    that.loadingLayout.setVisibility(View.VISIBLE);

                    ApiService apiPayment = that.apiManager
                            .getClient(true, false)
                            .create(ApiService.class);

                    boolean campaignOffer;
                    // Only the exact string "true" counts as a campaign offer. Any other value,
                    // including "TRUE", is treated as false.
                    if (that.productData.getString("campaignOffer").equals("true")) {
                        campaignOffer = true;
                    } else {
                        campaignOffer = false;
                    }

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("payment", that.paymentAdapter.selectedMethod);
                    params.put("id", that.productData.getString("id"));

                    boolean autoRenewal = false;
                    // Credit purchases send no product_category and always send subscribe=false.
                    if (that.purchaseKey.equals("pulsa")) {
                        // do nothing
                    } else {
                        params.put("product_category", that.productData.getString("businessProductId"));
                        if (!that.productData.getString("autoRenewal").toLowerCase().equals("purchase")) {
                            autoRenewal = true;
                        }
                    }

                    params.put("subscribe", autoRenewal);
                    params.put("campaignOffer", campaignOffer);

                    if (campaignOffer) {
                        params.put("campaignId",
                                that.productData.getString("campaignId"));
                        params.put("campaignTrackingId",
                                that.productData.getString("campaignTrackingId"));
                    } else {
                        // Empty strings are sent without a campaign, so the request always carries
                        // both campaign keys.
                        params.put("campaignId", "");
                        params.put("campaignTrackingId", "");
                    }

                    // Stored in paymentCall so onDestroy can cancel an in-flight purchase.
                    that.paymentCall = apiPayment.purchase(params);
                    try {
                        that.paymentCall.enqueue(new ProcessPurchaseCallback(that));
                    } catch (Exception e) {
                        DialogHelper.showError(
                                that.getString(R.string.error_title_default),
                                that.getString(R.string.error_detail_default),
                                that.getString(R.string.error_button_label),
                                that
                        );

                        Bundle eventExtra = new Bundle();
                        eventExtra.putString("error_title", that.getString(R.string.api_call_failed));
                        eventExtra.putString("error_detail", that.getString(R.string.error_detail_default));
                        that.analytics.logEvent("error_load", eventExtra);
                    }
                } else {
                    that.showInsufficientBalance("Tambahkan pulsa anda untuk digunakan sebagai metode pembayaran anda");
                }
                break;
            case "tcash":
                // LinkAja does not call the API here. It forwards the original "data" and "key"
                // extras, the selected method and the recipient to the PIN screen, with "failure"
                // set to "false".
                if (price <= that.tcashBalance) {
                    that.startActivity(new Intent(that.getApplicationContext(), PaymentPinActivity.class)
                            .putExtra("data", that.intent.getExtras().getString("data"))
                            .putExtra("failure", "false")
                            .putExtra("type", that.intent.getExtras().getString("key"))
                            .putExtra("paymentMethod", that.paymentAdapter.selectedMethod)
                            .putExtra("bMsisdn", that.bMsisdn));
                } else {
                    that.showInsufficientBalance("Top up saldo LinkAja anda untuk digunakan sebagai metode pembayaran anda");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Requests the package list and hands the result to LoadPackagesCallback. The call is kept
     * only in a local variable, so it is not among the calls onDestroy cancels.
     */
    public static void loadPackages(final PaymentActivity that) {
        that.paymentShimmer.setVisibility(View.VISIBLE);

        Call<JsonObject> packagesCall = that.apiService.getPackages();

        // The catch covers exceptions thrown while enqueuing. Network failures after that reach
        // the callback instead.
        try {
            packagesCall.enqueue(new LoadPackagesCallback(that));
        } catch (Exception e) {
            DialogHelper.showError(
                    that.getString(R.string.error_title_default),
                    that.getString(R.string.error_detail_default),
                    that.getString(R.string.error_button_label),
                    that
            );

            Bundle eventExtra = new Bundle();
            eventExtra.putString("error_title", that.getString(R.string.api_call_failed));
            eventExtra.putString("error_detail", that.getString(R.string.error_detail_default));
            that.analytics.logEvent("error_load", eventExtra);
        }
    }

    /**
     * Sends the pay request with the selected method, product id, requestId, token and campaign
     * fields. Unlike processPurchase, it sends no subscribe flag or product category.
     */
    public static void requestPayment(final PaymentActivity that) throws JSONException {
        that.loadingLayout.setVisibility(View.VISIBLE);

        boolean campaignOffer = false;
        if (that.productData.getString("campaignOffer").equals("true")) {
            campaignOffer = true;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("payment", that.paymentAdapter.selectedMethod);
        params.put("id", that.productData.getString("id"));
        params.put("reqId", that.requestId);
        params.put("token", that.token);
        params.put("campaignOffer", campaignOffer);

        if (campaignOffer) {
            params.put("campaignId",
                    that.productData.getString("campaignId"));
            params.put("campaignTrackingId",
                    that.productData.getString("campaignTrackingId"));
        } else {
            params.put("campaignId", "");
            params.put("campaignTrackingId", "");
        }

        that.paymentCall = that.apiService.pay(params);
        try {
            that.paymentCall.enqueue(new PaymentRequestCallback(that));
        } catch (Exception e) {
            DialogHelper.showError(
                    that.getString(R.string.error_title_default),
                    that.getString(R.string.error_detail_default),
                    that.getString(R.string.error_button_label),
                    that
            );

            Bundle eventExtra = new Bundle();
            eventExtra.putString("error_title", that.getString(R.string.api_call_failed));
            eventExtra.putString("error_detail", that.getString(R.string.error_detail_default));
            that.analytics.logEvent("error_load", eventExtra);
        }
    }

    /**
     * Builds the method list from paymentMethodsArray, keeping only names in allowedMethods, and
     * then reveals the list and buy button. It needs paymentMethodsArray set, and for prepaid
     * users airtimeBalanceData as well. The first row added becomes the default selection, because
     * it is flagged when paymentItems is still empty.
     */
    public final void loadPaymentMethods() throws JSONException {
        Log.e("profileBalance", "load payment method");
        paymentItems = new ArrayList<>();
        for (int i = 0; i < paymentMethodsArray.length(); i++) {
            String method = paymentMethodsArray.getJSONObject(i).getString("name").toLowerCase();

            if (allowedMethods.contains(method)) {

                if (method.equals("tcash")) {
                    String tcashBalance = "";
                    if (balanceLoaded) tcashBalance = tcashBalanceData.getString("balance");

                    // The balance text is parsed by taking the part after the first space and
                    // dropping dots. For example, "Rp 25.000" gives 25000. The unparsed string is
                    // still what the row displays.
                    if (balanceLoaded) this.tcashBalance = Integer.valueOf(tcashBalance.split(" ")[1].replace(".", ""));

                    paymentItems.add(
                            new PaymentMethodItem(
                                    "LinkAja",
                                    tcashBalance,
                                    paymentItems.size() == 0,
                                    balanceLoaded,
                                    "tcash"));
                } else if (method.equals("airtime")) {
                    Log.e("POSPAID", app.getPostpaidStatus(getApplicationContext()));
                    // A postpaid status of "false" means prepaid. The numeric airtime balance is
                    // stored even when the row is skipped.
                    if (app.getPostpaidStatus(getApplicationContext()).equals("false")) {
                        airtimeBalance = airtimeBalanceData.getInt("balance");

                        // Prepaid users buying credit get no "Pulsa" option, since the balance
                        // check would be against the same credit being bought.
                        if (!purchaseKey.equals("pulsa")) {
                            paymentItems.add(
                                    new PaymentMethodItem(
                                            "Pulsa",
                                            airtimeBalanceData.getString("convertedBalance"),
                                            paymentItems.size() == 0,
                                            true,
                                            "airtime"));
                        }
                    } else {
                        // Postpaid users get a "Tambah ke Tagihan" row with no balance text, and
                        // it is offered for credit purchases too.
                        paymentItems.add(
                                new PaymentMethodItem(
                                        "Tambah ke Tagihan",
                                        null,
                                        paymentItems.size() == 0,
                                        true,
                                        "airtime"));
                    }
                }
            }
        }

        paymentShimmer.setVisibility(View.GONE);
        paymentShimmer.stopShimmer();
        buttonShimmer.stopShimmer();
        buttonShimmer.setVisibility(View.GONE);
        beliLayout.setVisibility(View.VISIBLE);
        paymentListView.setVisibility(View.VISIBLE);

        // A new adapter replaces any earlier one, so the selection made before a reload is lost.
        paymentAdapter = new PaymentMethodAdapter(paymentItems, getApplicationContext());
        paymentListView.setAdapter(paymentAdapter);
    }

    /**
     * Starts the balance request and stores it in balanceCall for cancellation.
     * LoadBalanceCallback receives the activity to work on.
     */
    public static void loadBalance(final PaymentActivity that) {
        that.paymentShimmer.setVisibility(View.VISIBLE);

        that.balanceCall = that.apiService.getBalance();
        try {
            that.balanceCall.enqueue(new LoadBalanceCallback(that));
        } catch (Exception e) {
            DialogHelper.showError(
                    that.getString(R.string.error_title_default),
                    that.getString(R.string.error_detail_default),
                    that.getString(R.string.error_button_label),
                    that
            );

            Bundle eventExtra = new Bundle();
            eventExtra.putString("error_title", that.getString(R.string.api_call_failed));
            eventExtra.putString("error_detail", that.getString(R.string.error_detail_default));
            that.analytics.logEvent("error_load", eventExtra);
        }
    }

    /**
     * Opens the PIN modal and fills it with the item name, formatted price and the selected
     * method's display name. The confirm listener gets the PinView so it can read the entered PIN,
     * and the other two listeners get only the activity.
     */
    public static void showPinModal(PaymentActivity that) {
        that.pinModal.setVisibility(View.VISIBLE);

        TextView title = that.pinModal.findViewById(R.id.pin_modal_title);
        TextView paymentDescription = that.pinModal.findViewById(R.id.pin_modal_payment_description);
        TextView price = that.pinModal.findViewById(R.id.pin_modal_price);
        ImageView closeButton = that.pinModal.findViewById(R.id.close_button_pin_modal);
        RelativeLayout confirmButton = that.pinModal.findViewById(R.id.modal_pin_button);
        TextView resendPassword = that.pinModal.findViewById(R.id.resend_pass);
        PinView pin = that.pinModal.findViewById(R.id.pinView);

        title.setText(that.itemName);
        price.setText(that.itemPrice);
        paymentDescription.setText("Bayar dengan " + that.paymentAdapter.selectedName);

        confirmButton.setOnClickListener(new PinConfirmClickListener(that, pin));
        resendPassword.setOnClickListener(new ResendPinClickListener(that));
        closeButton.setOnClickListener(new ClosePinModalListener(that));
    }

    /**
     * Static entry point so that listeners holding only the activity can trigger the normal back
     * navigation.
     */
    public static void backPressed(PaymentActivity that) {
        that.onBackPressed();
    }
}
