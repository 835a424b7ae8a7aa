/*
 * Fills the dashboard's filter location options. The locations array, or an empty one on failure,
 * goes into checkboxArray, and setupFilterLists builds the lists from it.
 */
package shared.app.main.listener;

import android.view.View;

import com.brivivia.telkomselku.activity.PoinDashboardActivity;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The filter's location options ({"locations": [...]}): the dashboard builds its filter lists. */
public class PoinFilterCallback implements Callback<JsonElement> {
    private final PoinDashboardActivity activity;

    public PoinFilterCallback(PoinDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
        try {
            activity.checkboxArray = response.isSuccessful() && response.body() != null
                    ? new JSONObject(response.body().toString()).getJSONArray("locations") : new JSONArray();
            PoinDashboardActivity.setupFilterLists(activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the loading layout is hidden even when a malformed body
        // throws and the lists are not rebuilt.
        activity.loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
        // A null-body success becomes an empty location list, which also hides the loading layout.
        onResponse(call, Response.success(null));
    }
}
