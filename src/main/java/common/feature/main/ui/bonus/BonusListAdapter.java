/*
 * Backs a list with BonusItem rows that all use one item_bonus layout: a header row shows its
 * title and quota in bold and other rows in normal weight, while each text field is hidden when
 * its text is empty and coloured by its tone.
 */
package common.feature.main.ui.bonus;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivia.telkomselku.R;

import java.util.ArrayList;

/** The quota list: a header row with a category's total, then a row per bonus with its expiry. */
public class BonusListAdapter extends BaseAdapter {

    private final ArrayList<BonusItem> items;
    private final Context context;

    public BonusListAdapter(ArrayList<BonusItem> items, Context context) {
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
        // Recycled rows keep the last item's visibility, weight and colour, so every field is set
        // again below for each position.
        if (row == null) row = LayoutInflater.from(context).inflate(R.layout.item_bonus, parent, false);
        BonusItem item = items.get(position);
        boolean header = item.type == BonusItem.ItemType.HEADER;
        row.findViewById(R.id.bonus_icon).setVisibility(View.GONE);
        bind(row.findViewById(R.id.bonus_title), item.title, item.titleTone, header);
        bind(row.findViewById(R.id.bonus_quota), item.quota, item.quotaTone, header);
        // The subtitle is never bold; a row built from only a title and quota has an empty
        // subtitle, so that field hides.
        bind(row.findViewById(R.id.bonus_subtitle), item.subtitle, item.subtitleTone, false);
        return row;
    }

    private void bind(TextView view, String text, BonusItem.ColorTone tone, boolean bold) {
        view.setText(text);
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        view.setTextColor(context.getColor(tone == BonusItem.ColorTone.GREY ? R.color.textSecondary : R.color.textPrimary));
    }
}
