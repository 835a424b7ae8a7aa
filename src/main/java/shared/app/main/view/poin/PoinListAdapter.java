/*
 * Shows the vouchers of one category as rows built from each voucher's JSON: title, teaser
 * rendered from HTML, and converted points. The list in items backs both the row count and each
 * row. Tapping a row opens the details screen with the voucher's JSON as text.
 */
package shared.app.main.view.poin;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivia.telkomselku.R;
import com.brivivia.telkomselku.activity.PoinDetailsActivity;

import java.util.ArrayList;

/** The vouchers of the selected category; a tap opens the voucher's details. */
public class PoinListAdapter extends BaseAdapter {

    public ArrayList<PoinModel> items;
    private final Context context;

    public PoinListAdapter(ArrayList<PoinModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PoinModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row gets every field and its click listener set again below, so nothing from
        // its earlier voucher stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_poin_row, parent, false);
        PoinModel voucher = items.get(position);
        ((TextView) row.findViewById(R.id.poin_row_title)).setText(voucher.json.optString("title"));
        ((TextView) row.findViewById(R.id.poin_row_description)).setText(Html.fromHtml(voucher.json.optString("teaser")));
        ((TextView) row.findViewById(R.id.poin_row_value)).setText(voucher.json.optString("convertedPoin"));
        // The listener captures this position's voucher, so a reused row opens the voucher it now
        // shows.
        row.setOnClickListener(view -> context.startActivity(
                new Intent(context, PoinDetailsActivity.class).putExtra("data", voucher.json.toString())));
        return row;
    }
}
