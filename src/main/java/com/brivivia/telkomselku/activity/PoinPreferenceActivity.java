/*
 * Lets the user pick which POIN categories to follow by moving tiles between a chosen grid and an
 * available grid. The full category list and the saved choices arrive as JSON strings in the
 * allCategories and preferenceCategories extras. loadCategories turns them into two lists of
 * PoinCategory and binds a CategoryGridAdapter to each. Tapping a tile calls back into
 * onCategoryChanged, which moves the tile across within the count limits and rebinds both grids.
 * Back and save are handled by separate listener classes, and every way of closing returns
 * RESULT_OK with an empty intent.
 */
package com.brivivia.telkomselku.activity;

import shared.ui.screen.base.BaseActivity;
import platform.compat.ui.base.ViewHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import client.mobile.common.network.ApiManager;
import client.mobile.common.network.ApiService;
import common.core.base.listener.PreferenceBackClickListener;
import common.core.base.listener.PreferenceSaveClickListener;
import common.core.base.adapter.preference.CategoryGridAdapter;
import common.core.base.adapter.preference.OnCategoryChangedListener;
import common.core.base.adapter.preference.PoinCategory;

import com.brivivia.telkomselku.R;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoinPreferenceActivity extends BaseActivity implements OnCategoryChangedListener {

    public CategoryGridAdapter chosenAdapter;
    public CategoryGridAdapter availableAdapter;
    public GridView chosenGrid;
    public GridView availableGrid;
    public RelativeLayout loadingLayout;
    public ImageView backButton;
    public TextView ubahLabel;
    public RelativeLayout ubahButton;
    public TextView explanationText;
    public ArrayList<PoinCategory> chosenCategories;
    public ArrayList<PoinCategory> availableCategories;
    public ApiManager apiBuilder;
    public ApiService apiService;
    /**
     * Bounds enforced in onCategoryChanged. The default fill in loadCategories also picks at most
     * five.
     */
    public int minChosenCount = 1;
    public int maxChosenCount = 5;
    public boolean hasChanges = false;
    /**
     * Maps category id to display name. It is filled from allCategories and used to name tiles
     * that are created from bare ids.
     */
    public HashMap<String, String> categoryNames;
    public JSONArray allCategories;
    public JSONArray preferenceCategories;
    public Call<JsonObject> categoriesCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poin_preference);
        ViewHelper.setLightStatusBar(this);

        backButton = (ImageView) findViewById(R.id.preference_back_button);
        ubahButton = (RelativeLayout) findViewById(R.id.ubah_button);
        ubahLabel = (TextView) findViewById(R.id.ubah_label);
        explanationText = (TextView) findViewById(R.id.explanation);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        chosenGrid = (GridView) findViewById(R.id.gridviewChosen);
        availableGrid = (GridView) findViewById(R.id.gridviewAvailable);

        chosenCategories = new ArrayList<PoinCategory>();
        availableCategories = new ArrayList<PoinCategory>();

        apiBuilder = new ApiManager(getApplicationContext());
        apiService = apiBuilder.getClient(true, false).create(ApiService.class);
        categoryNames = new HashMap<>();

        try {
            // Must run before the listeners are attached. A JSONException here skips both and
            // closes the screen, which has nothing to show.
            loadCategories();
            backButton.setOnClickListener(new PreferenceBackClickListener(this));
            ubahButton.setOnClickListener(new PreferenceSaveClickListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onCategoryChanged(int position, boolean state, String tag) {
        Log.e("removedIndex", Integer.toString(position));
        Log.e("Status", Boolean.toString(state));

        loadingLayout.setVisibility(View.VISIBLE);

        PoinCategory changedItem = new PoinCategory(tag, tag, !state);
        changedItem.name = categoryNames.get(tag);
        changedItem.changed = true;
        if (state) {
            if (chosenCategories.size() != minChosenCount) {
                chosenCategories.remove(position);
                availableCategories.add(changedItem);
            }
        } else {
            if (chosenCategories.size() != maxChosenCount) {
                availableCategories.remove(position);
                chosenCategories.add(changedItem);
            }
        }

        // Both adapters are rebuilt and rebound after every tap, even when a limit blocked the
        // move.
        chosenAdapter = new CategoryGridAdapter(chosenCategories, this);
        chosenAdapter.listener = this;
        chosenGrid.setAdapter(chosenAdapter);

        availableAdapter = new CategoryGridAdapter(availableCategories, this);
        availableAdapter.listener = this;
        availableGrid.setAdapter(availableAdapter);

        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds both lists from the intent extras and binds them to the grids. Without extras, the
     * lists stay the empty ones from onCreate and both grids are bound empty.
     */
    public final void loadCategories() throws JSONException {

        loadingLayout.setVisibility(View.VISIBLE);
        if(getIntent().getExtras()!=null) {
            JSONArray preferences;
            Log.e("LOAD EXTRAS", "true");
            Log.e("All Categories",getIntent().getExtras().getString("allCategories"));
            Log.e("Preference Categories",getIntent().getExtras().getString("allCategories"));
            allCategories = new JSONArray(getIntent().getExtras().getString("allCategories"));
            for(int j=0;j<allCategories.length();j++) {
                JSONObject tempCategory = allCategories.getJSONObject(j);
                // Every category needs id and name fields; otherwise getString throws and onCreate
                // closes the screen.
                categoryNames.put(tempCategory.getString("id"), tempCategory.getString("name"));
            }
            preferenceCategories = new JSONArray(getIntent().getExtras().getString("preferenceCategories"));
            preferences = preferenceCategories;
            chosenCategories = new ArrayList<>();
            int preferenceLength = preferences.length();
            // With no saved preferences the first five of allCategories (or all, if fewer) become
            // chosen.
            if (preferences.length() == 0) {
                for (int i = 0, l = Math.min(5, allCategories.length()); i < l; i++) {
                    JSONObject temp = allCategories.getJSONObject(i);
                    PoinCategory tempCategory = new PoinCategory(temp.getString("id"), temp.getString("id"), true);
                    tempCategory.name = categoryNames.get(temp.getString("id"));
                    chosenCategories.add(tempCategory);
                }
            } else {
                // Saved ids are used as they are. An id absent from allCategories still becomes a
                // chosen tile, with a null name from the map.
                for (int i = 0, l = preferenceLength; i < l; i++) {
                    String preferenceId = preferences.getString(i);
                    PoinCategory tempCategory = new PoinCategory(preferenceId, preferenceId, true);
                    tempCategory.name = categoryNames.get(preferenceId);
                    chosenCategories.add(tempCategory);
                }
            }


            // Available holds every category whose id is not chosen, in allCategories order. For
            // example, categories a to g with no saved choice give chosen a to e and available f
            // and g. A saved choice of c gives chosen c and available a, b, d, e, f and g.
            JSONArray tempAll = allCategories;
            availableCategories = new ArrayList<>();
            for (int i = 0, l = tempAll.length(); i < l; i++) {
                JSONObject temp = tempAll.getJSONObject(i);
                boolean available = true;
                for (int j = 0, m = chosenCategories.size(); j < m; j++) {
                    if (chosenCategories.get(j).id.equals(temp.getString("id"))) {
                        available = false;
                        break;
                    }
                }
                if (available) {
                    PoinCategory tempCategory = new PoinCategory(temp.getString("id"), temp.getString("id"), false);
                    tempCategory.name = temp.getString("name");
                    availableCategories.add(tempCategory);
                }
            }
        }

        Log.e("length", Integer.toString(chosenCategories.size()));
        Log.e("length all", Integer.toString(availableCategories.size()));

        chosenAdapter = new CategoryGridAdapter(chosenCategories, this);
        chosenAdapter.listener = this;
        chosenGrid.setAdapter(chosenAdapter);

        availableAdapter = new CategoryGridAdapter(availableCategories, this);
        availableAdapter.listener = this;
        availableGrid.setAdapter(availableAdapter);

        loadingLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void finish() {

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }
    /**
     * Sets the same result before the default back handling, which then finishes the activity.
     */
    public void onBackPressed() {
        Intent returnIntent = new Intent();

        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }

}
