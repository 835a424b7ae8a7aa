/*
 * Shows one POIN reward, read from a JSON string passed as the "data" intent extra, and lets the
 * user ask to redeem it. onCreate parses that extra into poinData, fills the views from it and
 * attaches the listeners; showConfirmationModal and fetchPoinDetail read the same poinData.
 * Tapping the buy row toggles a confirmation modal. Its wording and button depend on whether the
 * stored point balance covers the reward's price. The static fetchPoinDetail sends the redeem
 * request, stores the Retrofit call in detailCall and hands the response to RedeemCallback.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import client.mobile.common.util.MsisdnFormatter;
import common.core.base.listener.ConfirmRedeemClickListener;
import common.core.base.listener.ConfirmationCloseListener;
import common.core.base.listener.InsufficientPoinCloseListener;
import common.core.base.listener.RedeemCallback;
import common.core.base.listener.TopUpClickListener;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.app;

import retrofit2.Call;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoinDetailsActivity extends BaseActivity {
    public FirebaseAnalytics firebaseAnalytics;
    public ImageView navigationBackIcon;
    public ApiManager apiBuilder;
    public ApiService apiService;
    public TextView voucherTitle;
    public TextView voucherDescription;
    public TextView voucherValue;
    public TextView remainingStock;
    public TextView lokasiText;
    public TextView syaratText;
    public ImageView voucherImage;
    public ExpandableRelativeLayout expandableLayoutLokasi;
    public ExpandableRelativeLayout expandableLayoutSyarat;
    public LinearLayout lokasiLayout;
    public LinearLayout syaratLayout;
    public ImageView lokasiChevron;
    public ImageView syaratChevron;
    /**
     * Both flags start false, so the first tap on either section header takes its expand branch.
     */
    public boolean lokasiExpanded;
    public boolean syaratExpanded;
    public RelativeLayout beliLayout;
    public RelativeLayout loadingLayout;
    /**
     * Flipped on every tap of the buy row and passed to showConfirmationModal as the show or hide
     * flag.
     */
    public boolean confirmationShown = false;
    /**
     * Parsed once in onCreate; it stays null when the activity starts without extras.
     */
    public JSONObject poinData;
    public Call<JsonObject> detailCall;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poin_details);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground,getTheme()));
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.whiteBackground));
        }

        voucherImage = (ImageView)findViewById(R.id.voucher_image);
        voucherTitle = (TextView)findViewById(R.id.voucher_title);
        voucherDescription = (TextView)findViewById(R.id.voucher_description);
        voucherValue = (TextView)findViewById(R.id.voucher_value);
        remainingStock = (TextView)findViewById(R.id.sisa_stok);
        lokasiText = (TextView)findViewById(R.id.textLokasi);
        syaratText = (TextView)findViewById(R.id.textSyarat);
        expandableLayoutLokasi = (ExpandableRelativeLayout)findViewById(R.id.expandableLayoutLokasi);
        expandableLayoutLokasi.expand();
        lokasiLayout = (LinearLayout)findViewById(R.id.lokasi_poin_layout);
        lokasiChevron = (ImageView)findViewById(R.id.lokasi_chevron);
        expandableLayoutSyarat = (ExpandableRelativeLayout)findViewById(R.id.expandableLayoutSyaratPOIN);
        expandableLayoutSyarat.expand();
        syaratLayout = (LinearLayout)findViewById(R.id.syarat_poin_layout);
        syaratChevron = (ImageView)findViewById(R.id.syarat_poin__chevron);
        TextView tukarBtn = (TextView)findViewById(R.id.tukar_poin_label_button);
        beliLayout = (RelativeLayout)findViewById(R.id.beli_layout);
        loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);

        apiBuilder = new ApiManager(getApplicationContext());
        apiService = apiBuilder.getClient(true, false).create(ApiService.class);
        // Without extras nothing is filled in and no listener is attached, not even to the back
        // icon, which setupListeners looks up. A JSONException from a missing key stops
        // populateDetails before setupListeners runs, so the screen then shows partial data with
        // no listeners.
        try {
            if(getIntent().getExtras()!=null){
                poinData = new JSONObject(getIntent().getExtras().getString("data"));
                populateDetails();
                setupListeners();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not only after creation, so the screen name is set again whenever
        // the user comes back here.
        firebaseAnalytics.setCurrentScreen(this, getResources().getString(R.string.poin_detail_screen), null);
    }

    /**
     * Wires the two collapsible sections, the back icon and the buy row. It uses views found in
     * onCreate, so it must run after them.
     */
    public final void setupListeners(){
        syaratLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean flag, not the layout's own state, picks the branch, and the chevron
                // image is swapped to match.
                if(syaratExpanded){
                    expandableLayoutSyarat.collapse();
                    syaratExpanded = false;
                    syaratChevron.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_up));
                }else{
                    expandableLayoutSyarat.expand();
                    syaratExpanded = true;
                    syaratChevron.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down_1));
                }
            }
        });

        lokasiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lokasiExpanded){
                    expandableLayoutLokasi.collapse();
                    lokasiExpanded = false;
                    lokasiChevron.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_up));
                }else{
                    expandableLayoutLokasi.expand();
                    lokasiExpanded = true;
                    lokasiChevron.setImageDrawable(getResources().getDrawable(R.drawable.ic_chevron_down_1));
                }
            }
        });
        navigationBackIcon = (ImageView)findViewById(R.id.atom_icon_navigation_bar);
        navigationBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        beliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inverts the flag first, so taps alternate between showing and hiding
                // the modal. The modal's text and listeners are rebuilt on every call.
                confirmationShown = !confirmationShown;
                try {
                    showConfirmationModal(PoinDetailsActivity.this, confirmationShown);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requires poinData. Each getString or getJSONArray call throws JSONException when its key is
     * absent, and the exception reaches onCreate. The stock text is hidden whatever the data
     * holds.
     */
    public final void populateDetails() throws JSONException {
        // Image request with fit and center crop applied
        Picasso.with(this).load(MsisdnFormatter.formatImageUrl(poinData.getString("image_url"))).fit().centerCrop().into(voucherImage, null);
        voucherTitle.setText(poinData.getString("title"));
        voucherDescription.setText(Html.fromHtml(poinData.getString("teaser")));
        remainingStock.setVisibility(View.GONE);
        voucherValue.setText(poinData.getString("convertedPoin"));
        // Builds an HTML bullet list from the city array. For example, ["Jakarta","Bandung"] gives
        // <ul><li> Jakarta</li><li> Bandung</li></ul>, and an empty array gives just <ul></ul>.
        String lokasiTempString = "<ul>";
        JSONArray lokasiArr = poinData.getJSONArray("city");
        for(int i=0;i<lokasiArr.length();i++){
            lokasiTempString = lokasiTempString+"<li>"+" "+lokasiArr.getString(i)+"</li>";
        }
        lokasiTempString = lokasiTempString+"</ul>";
        lokasiText.setText(Html.fromHtml(lokasiTempString));
        syaratText.setText(Html.fromHtml(poinData.getString("desc")));

        // Logs a view event carrying the reward's title, id, converted price and category as
        // string parameters.
        Bundle b = new Bundle();
        b.putString("poin_name",poinData.getString("title"));
        b.putString("poin_id", poinData.getString("id"));
        b.putString("poin_price",poinData.getString("convertedPoin"));
        b.putString("poin_category",poinData.getString("category"));
        firebaseAnalytics.logEvent(getString(R.string.poinDetail_view),b);
    }

    /**
     * Static, and takes the activity explicitly. It looks up the modal's parts in the activity's
     * layout on each call and picks one of two setups before applying the visibility flag.
     */
    public static void showConfirmationModal(PoinDetailsActivity activity, boolean toShow) throws JSONException {
        final RelativeLayout confirmationModal = (RelativeLayout) activity.findViewById(R.id.confirmation_modal);
        TextView modalTitleText = confirmationModal.findViewById(R.id.modal_generic_title);
        TextView modalDescriptionText = confirmationModal.findViewById(R.id.modal_generic_description);
        ImageView modalCloseButton = confirmationModal.findViewById(R.id.close_button_generic_modal);
        RelativeLayout modalActionButtonLayout = confirmationModal.findViewById(R.id.button_modal_layout);
        TextView modalActionButtonText = confirmationModal.findViewById(R.id.button_text_modal);
        // Compares the balance stored under current_poin (0 when absent) with the reward's integer
        // poin field. A balance of 150 against a price of 200 takes the insufficient branch with a
        // top-up button, while 200 against 200 gives the redeem confirmation. With no stored
        // balance, any positive price counts as insufficient.
        if(PreferenceManager.getDefaultSharedPreferences(app.context).getInt("current_poin",0)<activity.poinData.getInt("poin")) {
            modalActionButtonText.setText("Isi Pulsa Untuk Tambah Poin");
            modalTitleText.setText("Redeem POIN Gagal");
            modalDescriptionText.setText("POIN yang kamu punya saat ini tidak cukup untuk ditukarkan dengan merchant ini");
            modalCloseButton.setOnClickListener(new InsufficientPoinCloseListener(activity, confirmationModal));
            modalActionButtonLayout.setOnClickListener(new TopUpClickListener(activity));
        }else{
            // Shows the convertedPoin text, not the integer poin value used in the comparison
            // above.
            modalActionButtonText.setText("Tukar "+activity.poinData.getString("convertedPoin"));
            modalTitleText.setText("Konfirmasi Penukaran");
            modalDescriptionText.setText("Anda akan menukarkan "+activity.poinData.getString("convertedPoin")+" untuk "+activity.poinData.getString("title")+". Apakah anda yakin?");
            modalCloseButton.setOnClickListener(new ConfirmationCloseListener(activity,confirmationModal));
            modalActionButtonLayout.setOnClickListener(new ConfirmRedeemClickListener(activity,confirmationModal));
        }

        // The listeners above are replaced even when toShow is false and the modal is being
        // hidden.
        if(toShow){
            confirmationModal.setVisibility(View.VISIBLE);
        }else{
            confirmationModal.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the loading overlay, sends only the reward's keyword to the redeem endpoint and
     * enqueues the call asynchronously; nothing in this method hides the overlay again. A missing
     * keyword throws after the overlay is already visible and before any request is made.
     */
    public static void fetchPoinDetail(PoinDetailsActivity instance) throws JSONException {
        instance.loadingLayout.setVisibility(View.VISIBLE);
        HashMap<String, Object> dataParam = new HashMap<>();
        dataParam.put("keyword",instance.poinData.getString("keyword"));
        instance.detailCall = instance.apiService.redeemPoin(dataParam);
        instance.detailCall.enqueue(new RedeemCallback(instance));
    }
}
