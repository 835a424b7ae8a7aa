/*
 * Handles the POIN status response for the dashboard, stopping and hiding the shimmer first on
 * every path. A member who is not active is sent to activation, while an active member gets the
 * balance, the expiry and the history link. Any other bad response raises the shared error dialog
 * through showError.
 */
package shared.app.main.listener;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.PoinActivateNowActivity;
import com.brivivia.telkomselku.activity.PoinDashboardActivity;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import platform.compat.ui.base.DialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's POIN status for the dashboard's status bar: balance and expiry, kept as
 * "current_poin" for the redeem check. A member without POIN is offered the activation.
 */
public class PoinStatusCallback implements Callback<JsonElement> {
    /**
     * Java's legacy code for Indonesian. It gives dot grouping and Indonesian month names.
     */
    private static final Locale INDONESIAN = new Locale("in", "ID");
    private final PoinDashboardActivity activity;

    public PoinStatusCallback(PoinDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        activity.dashboardShimmer.stopShimmer();
        activity.dashboardShimmer.setVisibility(View.GONE);
        if (!response.isSuccessful() || response.body() == null) {
            // A 401 returns quietly without a dialog, with the shimmer already hidden.
            if (response.code() != 401) showError();
            return;
        }
        try {
            JSONObject status = new JSONObject(response.body().toString());
            // optBoolean gives false when "active" is missing, so a missing flag also opens
            // activation. The dashboard is not finished.
            if (!status.optBoolean("active")) {
                activity.startActivity(new Intent(activity, PoinActivateNowActivity.class));
                return;
            }
            int poin = status.getInt("poin");
            // The balance is saved before any label changes, so the redeem check still has it if
            // the expiry handling below throws.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("current_poin", poin).apply();
            // "#,##0" with Indonesian symbols groups thousands with dots, e.g. 12500 becomes
            // "12.500 POIN".
            activity.informationLabel.setText(new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(INDONESIAN)).format(poin) + " POIN");
            activity.informationLabel.setTypeface(ResourcesCompat.getFont(activity, R.font.poppinsbold));
            // The expiry is parsed as "yyyy-MM-dd" under the US locale. It is shown as a day
            // without a leading zero and an Indonesian short month name.
            String expiry = new SimpleDateFormat("d MMM yyyy", INDONESIAN)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(status.getString("expiry")));
            activity.expiryLabel.setText(activity.getString(R.string.poin_expiry, expiry));
            // A missing isNearExpired flag counts as false, giving the grey colour.
            activity.expiryLabel.setTextColor(activity.getResources().getColor(status.optBoolean("isNearExpired")
                    ? R.color.poin_expiration_yellow : R.color.poin_expiration_grey, activity.getTheme()));
            activity.expiryLabel.setVisibility(View.VISIBLE);
            activity.activeStatusIcon.setVisibility(View.VISIBLE);
            activity.nextPoinIcon.setVisibility(View.VISIBLE);
            activity.bottomStatusLayout.setOnClickListener(new HistoryClickListener(activity));
            activity.bottomStatusLayout.setVisibility(View.VISIBLE);
        } catch (JSONException | ParseException e) {
            // A missing "poin" shows only the dialog. A missing or unparsable "expiry" shows the
            // dialog with the balance already saved and shown, while the expiry and the status bar
            // stay hidden.
            showError();
        }
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        // Unlike a 401 response, a network failure always shows the dialog.
        activity.dashboardShimmer.stopShimmer();
        activity.dashboardShimmer.setVisibility(View.GONE);
        showError();
    }

    private void showError() {
        DialogHelper.showError(activity.getString(R.string.error_title_default),
                activity.getString(R.string.error_detail_default), activity.getString(R.string.error_button_label), activity);
    }
}
