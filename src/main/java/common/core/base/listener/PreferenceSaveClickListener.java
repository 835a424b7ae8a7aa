/*
 * Collects the ids of the activity's chosen categories and posts them. It finishes the screen on
 * success and shows the default error dialog on other failures.
 */
package common.core.base.listener;

import android.view.View;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.PoinPreferenceActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import common.core.base.adapter.preference.PoinCategory;
import platform.compat.ui.base.DialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Saves the chosen categories ({"categories": [ids]}) and closes the screen once saved. */
public class PreferenceSaveClickListener implements View.OnClickListener {
    private final PoinPreferenceActivity activity;

    public PreferenceSaveClickListener(PoinPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> chosen = new ArrayList<>();
        // With no chosen categories, an empty list is sent.
        for (PoinCategory category : activity.chosenCategories) chosen.add(category.id);
        HashMap<String, Object> body = new HashMap<>();
        body.put("categories", chosen);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.apiService.savePoinPreferences(body).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                activity.loadingLayout.setVisibility(View.GONE);
                // A 401 only hides the loading layout. No dialog appears and the screen stays
                // open.
                if (response.isSuccessful()) activity.finish();
                else if (response.code() != 401) onFailure(call, null);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                activity.loadingLayout.setVisibility(View.GONE);
                DialogHelper.showError(activity.getString(R.string.error_title_default),
                        activity.getString(R.string.error_detail_default), activity.getString(R.string.error_button_label), activity);
            }
        });
    }
}
