/*
 * Lists the packages of the chosen category and opens the details of a tapped package.
 * onViewCreated wires the tabs, the contact picker and the list, draws the loading state, then
 * loads all packages once. Every tab tap and the answer redraw through showPackages. showPackages
 * filters the loaded packages into shown, which runs parallel to the adapter's rows, so a tapped
 * position indexes the right package. A gift number, typed or filled in from a picked contact, is
 * normalized and sent along with the package.
 */
package com.mobile.app.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.PackageDetailsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import client.mobile.common.util.MsisdnFormatter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dashboard's shop tab: the packages (ApiService.getPackages) of one category, the one its
 * "activeState" argument names (internet when none), picked by tabs; a package opens its details.
 * A number typed or picked from the contacts (request code 69, handed on by the dashboard) buys
 * for that number instead of the own one.
 */
public class ShopFragment extends Fragment {

    /**
     * CATEGORIES and TABS pair by index: the tab at TABS[i] lists the packages whose "category" is
     * CATEGORIES[i].
     */
    private static final String[] CATEGORIES = {"internet", "entertainment", "voice", "sms"};
    private static final int[] TABS = {R.id.shop_tab_internet, R.id.shop_tab_entertainment, R.id.shop_tab_voice, R.id.shop_tab_sms};

    /**
     * The shown category, which is also passed as "itemList" to the details screen.
     */
    public String category;
    /**
     * Null until the answer arrives, which makes showPackages show the loading text; after that,
     * an empty list means there are no packages.
     */
    private List<JsonObject> packages;
    private final List<JsonObject> shown = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        category = getArguments() == null ? null : getArguments().getString("activeState");
        if (category == null) category = CATEGORIES[0];
        for (int i = 0; i < TABS.length; i++) {
            // Copied on each pass, so each tab's listener keeps its own category.
            String tabCategory = CATEGORIES[i];
            view.findViewById(TABS[i]).setOnClickListener(v -> {
                category = tabCategory;
                showPackages();
            });
        }
        view.findViewById(R.id.shop_pick_contact).setOnClickListener(v -> requireActivity().startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 69));
        ((ListView) view.findViewById(R.id.shop_package_list)).setOnItemClickListener((list, row, position, id) -> openPackage(position));
        // Drawn before the request, so the tab colors and the loading text appear at once.
        showPackages();
        new ApiManager(requireContext()).getClient(true, false).create(ApiService.class).getPackages()
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                        // Set even on a refused answer, so the loading text gives way to the empty
                        // text.
                        packages = new ArrayList<>();
                        if (response.isSuccessful() && response.body() != null) {
                            for (JsonElement offer : response.body().getAsJsonArray("packages")) packages.add(offer.getAsJsonObject());
                        }
                        showPackages();
                    }

                    @Override
                    public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                        packages = new ArrayList<>();
                        showPackages();
                    }
                });
    }

    private void showPackages() {
        View view = getView();
        if (view == null) return;
        for (int i = 0; i < TABS.length; i++) {
            ((TextView) view.findViewById(TABS[i])).setTextColor(requireContext().getColor(
                    CATEGORIES[i].equals(category) ? R.color.nav_bar_active : R.color.nav_bar_inactive));
        }
        shown.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        if (packages != null) {
            for (JsonObject offer : packages) {
                // Packages of other categories are skipped; a tab change filters the loaded list
                // again and fetches nothing.
                if (!offer.get("category").getAsString().equals(category)) continue;
                shown.add(offer);
                // For price "15000" and productLength "30 days", the second line reads "15000 · 30
                // days".
                rows.add(Map.of("name", offer.get("name").getAsString(),
                        "detail", offer.get("price").getAsString() + " · " + offer.get("productLength").getAsString()));
            }
        }
        ((ListView) view.findViewById(R.id.shop_package_list)).setAdapter(new SimpleAdapter(requireContext(), rows,
                android.R.layout.simple_list_item_2, new String[]{"name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        TextView message = view.findViewById(R.id.shop_message);
        message.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        // The message shows only when no package is listed: the loading text before the answer
        // arrives, the empty text after it.
        message.setText(packages == null ? R.string.shop_loading : R.string.shop_empty);
    }

    private void openPackage(int position) {
        Intent intent = new Intent(requireContext(), PackageDetailsActivity.class)
                .putExtra("data", shown.get(position).toString())
                .putExtra("itemList", category)
                .putExtra("position", String.valueOf(position));
        // A blank field leaves bMsisdn out, so the package is bought for the user's own number.
        String number = ((EditText) requireView().findViewById(R.id.shop_gift_number)).getText().toString();
        // Normalized to international digits, so "0812-3456 789" becomes "628123456789".
        if (!number.trim().isEmpty()) intent.putExtra("bMsisdn", MsisdnFormatter.normalize(number));
        startActivity(intent);
    }

    /** A contact picked for the gift number. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact pick with request code 69, passed on by the dashboard, is handled, and
        // only when it carries a contact's address and the view still exists.
        if (requestCode != 69 || data == null || data.getData() == null || getView() == null) return;
        // Try-with-resources closes the cursor, and a null result from the query is allowed there
        // and just skips the close.
        try (Cursor cursor = requireContext().getContentResolver().query(data.getData(),
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            // The first row's number is written as stored, separators included; openPackage
            // normalizes it later.
            if (cursor != null && cursor.moveToFirst()) {
                ((EditText) getView().findViewById(R.id.shop_gift_number)).setText(cursor.getString(0));
            }
        }
    }
}
