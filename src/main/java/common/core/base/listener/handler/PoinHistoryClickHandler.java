/*
 * Switches between the three history tabs and fills each tab's list. A tab id highlights its icon
 * and hides all three lists and the empty layout. It then shows the shimmer and fetches a fresh
 * copy of that tab's call. A response is dropped if the user has moved to another tab meanwhile.
 * Otherwise show parses the JSON into the activity's lists and notifies their adapters. It then
 * shows either the list or the empty layout. Parse errors and failed responses other than 401 go
 * to the shared error dialog.
 */
package common.core.base.listener.handler;

import android.view.View;
import android.widget.ImageView;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.PoinHistoryActivity;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import common.core.base.adapter.history.PoinHistoryExpandableAdapter;
import common.core.base.adapter.history.PoinHistoryItem;
import platform.compat.ui.base.DialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The tabs of the POIN history: active vouchers ({"vouchers": [...]}), used vouchers, and the
 * changes of the balance by month ({"groups": [{"title", "items"}]}). A tab shows what the server
 * sends for it; the back icon leaves. The active tab opens first.
 */
public class PoinHistoryClickHandler {
    private final PoinHistoryActivity activity;
    /**
     * This holds the view id of the tab last tapped. Late responses are compared against it.
     */
    private int selectedTab;

    public PoinHistoryClickHandler(PoinHistoryActivity activity) {
        this.activity = activity;
        // The constructor fetches the active tab at once, so the activity's views, calls and
        // adapters must exist before it is constructed.
        handleClick(R.id.active_logo);
    }

    public void handleClick(int viewId) {
        if (viewId == R.id.atom_icon_navigation_bar) {
            activity.finish();
            return;
        }
        // Ids other than the three tabs and the back icon are ignored and leave the screen
        // unchanged.
        if (viewId != R.id.active_logo && viewId != R.id.used_logo && viewId != R.id.detil_logo) return;
        selectedTab = viewId;
        highlight(activity.getActiveLogo(), viewId == R.id.active_logo);
        highlight(activity.getUsedLogo(), viewId == R.id.used_logo);
        highlight(activity.getDetailLogo(), viewId == R.id.detil_logo);
        activity.getActivePoinList().setVisibility(View.GONE);
        activity.getUsedPoinList().setVisibility(View.GONE);
        activity.getPoinDetailList().setVisibility(View.GONE);
        activity.getNoQuotaLayout().setVisibility(View.GONE);
        activity.getLoadingShimmer().setVisibility(View.VISIBLE);
        activity.getLoadingShimmer().startShimmer();
        Call<JsonObject> call = viewId == R.id.active_logo ? activity.getActiveCall()
                : viewId == R.id.used_logo ? activity.getRedeemedCall() : activity.getAllPoinCall();
        // A call runs once: each tap runs a copy.
        call.clone().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A response from a tab the user has left is dropped, so it cannot overwrite the
                // tab now shown. For example: tap used, then detail, and the used response arrives
                // late; it is ignored.
                if (selectedTab != viewId) return;
                activity.getLoadingShimmer().stopShimmer();
                activity.getLoadingShimmer().setVisibility(View.GONE);
                if (!response.isSuccessful() || response.body() == null) {
                    // A 401 stops here with no dialog, after the shimmer is hidden.
                    if (response.code() != 401) onFailure(call, null);
                    return;
                }
                try {
                    show(viewId, new JSONObject(response.body().toString()));
                } catch (JSONException e) {
                    // A missing key or bad JSON ends in the error dialog. The list stays hidden
                    // because all lists were hidden when the tab was tapped.
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                activity.getLoadingShimmer().stopShimmer();
                activity.getLoadingShimmer().setVisibility(View.GONE);
                DialogHelper.showError(activity.getString(R.string.error_title_default),
                        activity.getString(R.string.error_detail_default), activity.getString(R.string.error_button_label), activity);
            }
        });
    }

    private void show(int tab, JSONObject answer) throws JSONException {
        boolean empty;
        if (tab == R.id.detil_logo) {
            // Both collections are cleared and refilled in place, because the group adapter holds
            // these same objects. A repeated month title adds a second group, but the map keeps
            // only the later items, so both groups show them.
            activity.getGroupTitles().clear();
            activity.getGroupChildren().clear();
            JSONArray groups = answer.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                String title = groups.getJSONObject(i).getString("title");
                activity.getGroupTitles().add(title);
                activity.getGroupChildren().put(title, items(groups.getJSONObject(i).getJSONArray("items")));
            }
            ((PoinHistoryExpandableAdapter) activity.groupAdapter).notifyDataSetChanged();
            // Emptiness is judged by groups, so a month that has no items still counts as content.
            empty = groups.length() == 0;
            activity.getPoinDetailList().setVisibility(empty ? View.GONE : View.VISIBLE);
        } else {
            boolean active = tab == R.id.active_logo;
            ArrayList<PoinHistoryItem> list = active ? activity.getActivePoinItems() : activity.getUsedPoinItems();
            list.clear();
            // The chosen list is cleared and refilled in place because its adapter holds it by
            // reference.
            list.addAll(items(answer.getJSONArray("vouchers")));
            (active ? activity.getActivePoinAdapter() : activity.getUsedPoinAdapter()).notifyDataSetChanged();
            empty = list.isEmpty();
            (active ? activity.getActivePoinList() : activity.getUsedPoinList()).setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        activity.getNoQuotaLayout().setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private static List<PoinHistoryItem> items(JSONArray array) throws JSONException {
        List<PoinHistoryItem> items = new ArrayList<>();
        // Each array element must be an object, or getJSONObject throws and the response ends in
        // the error dialog.
        for (int i = 0; i < array.length(); i++) items.add(new PoinHistoryItem(array.getJSONObject(i)));
        return items;
    }

    private void highlight(ImageView logo, boolean selected) {
        // The two-argument getColor resolves the color against the activity's theme.
        logo.setColorFilter(activity.getResources().getColor(selected ? R.color.nav_bar_active : R.color.nav_bar_inactive, activity.getTheme()));
    }
}
