/*
 * Lists one tab's history items. Its static bind method fills a row from an item, and the
 * expandable adapter reuses it for child rows, so both lists look the same. The adapter keeps the
 * caller's list rather than a copy. Callers refill that list in place and then call
 * notifyDataSetChanged.
 */
package common.core.base.adapter.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivia.telkomselku.R;

import java.util.ArrayList;

/** The vouchers of one history tab. */
public class PoinHistoryAdapter extends BaseAdapter {
    private final ArrayList<PoinHistoryItem> items;
    private final Context context;

    public PoinHistoryAdapter(ArrayList<PoinHistoryItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /** A row of the history lists, filled from the item. */
    static View bind(Context context, PoinHistoryItem item, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every text field is overwritten below, so nothing
        // from its earlier item remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_poin_row, parent, false);
        ((TextView) row.findViewById(R.id.poin_row_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.poin_row_description)).setText(item.description);
        ((TextView) row.findViewById(R.id.poin_row_value)).setText(item.poin);
        return row;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PoinHistoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across a refill.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(context, items.get(position), convertView, parent);
    }
}
