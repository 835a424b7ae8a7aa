/*
 * ListView adapter for one filter tab's options. Each option's selected flag lives on its
 * FilterItem, and getView toggles that flag on a tap. The overridden notifyDataSetChanged rebuilds
 * selectedValues from the flags before redrawing, so getSelectedItems reflects the flags only
 * after a notify.
 */
package shared.app.main.view.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.brivivia.telkomselku.R;

import java.util.ArrayList;
import java.util.Collection;

import shared.app.main.view.FilterActionListener;

/**
 * The options of one filter tab as check boxes. A tap toggles the option (a sort option excludes
 * the other) and reports action 1; selectedValues holds the options selected.
 */
public class CheckboxFilterAdapter extends BaseAdapter {

    public ArrayList<FilterItem> items;
    public FilterActionListener modalListener;
    /**
     * This starts empty even when items arrive already selected, and stays so until the first
     * notifyDataSetChanged.
     */
    public ArrayList<FilterItem> selectedValues = new ArrayList<>();
    private final Context context;

    public CheckboxFilterAdapter(ArrayList<FilterItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public Collection<FilterItem> getSelectedItems() {
        return selectedValues;
    }

    @Override
    public void notifyDataSetChanged() {
        // A new list is built each time, so a collection returned earlier by getSelectedItems
        // keeps its old contents.
        selectedValues = new ArrayList<>();
        for (FilterItem item : items) {
            if (item.selected) selectedValues.add(item);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FilterItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled box is rebound with the current option's text and state. Its click listener
        // is replaced, so a tap acts on this position's item.
        CheckBox box = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_filter_checkbox, parent, false));
        FilterItem item = items.get(position);
        box.setText(item.label);
        box.setChecked(item.selected);
        box.setOnClickListener(view -> {
            item.selected = !item.selected;
            // Selecting a type-3 option clears every other option of this adapter, whatever its
            // type. E.g. with sorts A and B and B selected, tapping A leaves only A selected.
            // Deselecting A changes nothing else.
            if (item.selected && item.type == 3) {
                for (FilterItem other : items) other.selected = other == item;
            }
            // This rebuilds selectedValues before the listener runs, so the listener already sees
            // the new selection.
            notifyDataSetChanged();
            if (modalListener != null) modalListener.onFilterAction(1, item.key);
        });
        return box;
    }
}
