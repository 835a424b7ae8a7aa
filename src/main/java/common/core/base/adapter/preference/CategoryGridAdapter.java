/*
 * Shows each category as a chip whose selected state mirrors chosen. A tap reports it to the
 * listener.
 */
package common.core.base.adapter.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivia.telkomselku.R;

import java.util.ArrayList;

/** A grid of categories; a tap reports the category to the listener. */
public class CategoryGridAdapter extends BaseAdapter {
    /**
     * The listener is a public field set from outside. While it is null, taps do nothing.
     */
    public OnCategoryChangedListener listener;
    private final ArrayList<PoinCategory> categories;
    private final Context context;

    public CategoryGridAdapter(ArrayList<PoinCategory> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public PoinCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView chip = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_poin_chip, parent, false));
        PoinCategory category = categories.get(position);
        chip.setText(category.name);
        chip.setSelected(category.chosen);
        // The click listener is set again on every getView, so a recycled chip reports its current
        // category. The chosen value sent is the one at tap time; the adapter never flips it, so
        // the listener must update it and refresh the grid.
        chip.setOnClickListener(view -> {
            if (listener != null) listener.onCategoryChanged(position, category.chosen, category.id);
        });
        return chip;
    }
}
