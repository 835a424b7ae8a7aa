/*
 * Turns the POIN summary response into the dashboard's preference state. onResponse stores the
 * preference array and its string form on the activity, then has the activity build the category
 * tabs from it. onFailure replays onResponse with an empty success, so a network fault takes the
 * same path as an empty body.
 */
package shared.app.main.listener;

import com.brivivia.telkomselku.activity.PoinDashboardActivity;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The member's POIN summary ({"preferences": [category ids]}): kept for the preference screen, and
 * the dashboard's tabs are built from it (no preferences: the first categories).
 */
public class CategoryCallback implements Callback<JsonElement> {
    private final PoinDashboardActivity activity;

    public CategoryCallback(PoinDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        try {
            // A failed status or empty body gives an empty array, so the tabs are still built. A
            // body without "preferences" throws, and then neither the string nor the tabs are
            // updated.
            activity.preferenceArray = response.isSuccessful() && response.body() != null
                    ? new JSONObject(response.body().toString()).getJSONArray("preferences") : new JSONArray();
            activity.preferenceCategories = activity.preferenceArray.toString();
            PoinDashboardActivity.parseCategoriesFrom(activity, activity.preferenceArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        // A null-body success takes the empty-array branch above.
        onResponse(call, Response.success(null));
    }
}
