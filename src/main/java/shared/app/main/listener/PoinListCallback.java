/*
 * Delivers one category's vouchers to the dashboard. Each callback carries the category it was
 * created for, so the list it hands to populatePoinList is always tagged with that category.
 */
package shared.app.main.listener;

import com.brivivia.telkomselku.activity.PoinDashboardActivity;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The vouchers of one category (a JSON array); an error shows as an empty list. */
public class PoinListCallback implements Callback<JsonElement> {
    private final PoinDashboardActivity activity;
    private final String category;

    public PoinListCallback(PoinDashboardActivity activity, String category) {
        this.activity = activity;
        this.category = category;
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        try {
            // The body must itself be a JSON array. An object body throws JSONException, and then
            // populatePoinList is not called and the shown list stays as it was.
            PoinDashboardActivity.populatePoinList(activity, response.isSuccessful() && response.body() != null
                    ? new JSONArray(response.body().toString()) : new JSONArray(), category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        // On a network failure, the category is populated with an empty list.
        onResponse(call, Response.success(null));
    }
}
