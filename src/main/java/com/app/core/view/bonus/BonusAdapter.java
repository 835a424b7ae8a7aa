/*
 * Fills one list row per BonusItem. getView inflates item_bonus only when no recycled row is
 * given. It then sets the icon picked from the item's class, the item's name and its quota, and
 * hides the subtitle.
 */
package com.app.core.view.bonus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivia.telkomselku.R;

import java.util.ArrayList;

/** The bonuses of a package on the package details screen: the class's icon, name and quota. */
public class BonusAdapter extends BaseAdapter {

    private final ArrayList<BonusItem> items;
    private final Context context;

    public BonusAdapter(ArrayList<BonusItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BonusItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row still shows the previous item's values, so every field below is set again
        // on each call.
        if (row == null) row = LayoutInflater.from(context).inflate(R.layout.item_bonus, parent, false);
        BonusItem item = items.get(position);
        ((ImageView) row.findViewById(R.id.bonus_icon)).setImageResource(icon(item.bonusClass));
        ((TextView) row.findViewById(R.id.bonus_title)).setText(item.name);
        ((TextView) row.findViewById(R.id.bonus_quota)).setText(item.quota);
        // Hidden every time, since these rows have no subtitle and a recycled row must not show
        // one.
        row.findViewById(R.id.bonus_subtitle).setVisibility(View.GONE);
        return row;
    }

    private static int icon(String bonusClass) {
        switch (bonusClass) {
            case "data": return R.drawable.ic_internet_active;
            case "entertainment": return R.drawable.ic_entertainment_active;
            case "voice": return R.drawable.ic_phone_active;
            case "sms": return R.drawable.ic_sms_active;
            // Any class not listed above, monetary included, gets the monetary icon.
            default: return R.drawable.ic_monetary_active;
        }
    }
}
