/*
 * Shows the stored number, then asks the API for the quota with an authorized client. Each
 * callback keeps the body only when the answer is usable, then calls showQuota. showQuota writes
 * one line per category, or the error text when nothing is kept. The details button hands the kept
 * JSON to the quota screen and does nothing until a quota has arrived.
 */
package com.mobile.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.QuotaInformationActivity;
import com.brivivia.telkomselku.app;
import com.google.gson.JsonObject;

import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import client.mobile.common.util.MsisdnFormatter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dashboard's home tab: the number, its remaining quota by category (ApiService.getQuota), and
 * the quota details, opened for a result (request code 1) that the dashboard applies.
 */
public class HomeFragment extends Fragment {

    /**
     * Keys of totalGroupBonus, in the same order as the quota_categories string array that labels
     * them.
     */
    private static final String[] CATEGORIES = {"data", "entertainment", "voice", "sms", "monetary"};
    private JsonObject quota;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.home_msisdn)).setText(MsisdnFormatter.format(app.getMsisdn(requireContext())));
        // The listener is set before the quota arrives, so showQuotaDetails checks quota itself.
        view.findViewById(R.id.home_quota_detail).setOnClickListener(v -> showQuotaDetails());
        ((TextView) view.findViewById(R.id.home_quota)).setText(R.string.home_quota_loading);
        new ApiManager(requireContext()).getClient(true, false).create(ApiService.class).getQuota()
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        // A refused answer leaves quota null, so showQuota shows the error text.
                        if (response.isSuccessful() && response.body() != null) quota = response.body();
                        showQuota();
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        showQuota();
                    }
                });
    }

    private void showQuota() {
        // The answer can arrive after the view is destroyed, and then there is nothing to update.
        if (getView() == null) return;
        TextView text = getView().findViewById(R.id.home_quota);
        if (quota == null) {
            text.setText(R.string.home_quota_error);
            return;
        }
        String[] names = getResources().getStringArray(R.array.quota_categories);
        JsonObject totals = quota.getAsJsonObject("totalGroupBonus");
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (i > 0) lines.append('\n');
            // For totalGroupBonus {"data": "5 GB", ...}, the first line reads names[0] followed by
            // ": 5 GB".
            lines.append(names[i]).append(": ").append(totals.get(CATEGORIES[i]).getAsString());
        }
        text.setText(lines);
    }

    private void showQuotaDetails() {
        if (quota == null) return;
        Intent intent = new Intent(requireContext(), QuotaInformationActivity.class).putExtra("bonusData", quota.toString());
        // Started from the activity, so the result with request code 1 goes back to the dashboard
        // and not to this fragment.
        requireActivity().startActivityForResult(intent, 1);
    }
}
