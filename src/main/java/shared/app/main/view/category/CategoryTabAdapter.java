/*
 * Shows the POIN dashboard's category tabs as chips and tracks which one is selected. setItems
 * takes a new list and finds the selected index, and onBindViewHolder marks that chip. On a tap,
 * the selection moves and the tab's id is reported as action 0. setItems does not notify, so a
 * redraw waits for the caller or the next tap.
 */
package shared.app.main.view.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivivia.telkomselku.R;

import java.util.ArrayList;
import java.util.List;

import shared.app.main.view.FilterActionListener;

/** The category tabs in a row; a tap selects the tab and reports action 0 to the listener. */
public class CategoryTabAdapter extends RecyclerView.Adapter<CategoryTabAdapter.TabHolder> {

    public String section;
    public List<CategoryTab> tabs = new ArrayList<>();
    public int selected;
    public FilterActionListener listener;
    private final Context context;

    public CategoryTabAdapter(Context context) {
        this.context = context;
    }

    /** Shows these tabs, with the one marked selected (else the first) selected. */
    public void setItems(ArrayList<CategoryTab> items) {
        // The list is stored as given, and taps later change its tabs' selected flags.
        tabs = items;
        // The default is 0 when no tab is marked. An empty list also leaves 0, with nothing to
        // bind.
        selected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                selected = i;
                break;
            }
        }
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(context).inflate(R.layout.item_poin_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        CategoryTab tab = tabs.get(position);
        holder.label.setText(tab.label);
        holder.label.setSelected(position == selected);
        holder.label.setOnClickListener(view -> {
            // The position is read when the tap happens, not when the row was bound, because a
            // recycled holder may since show another tab.
            int chosen = holder.getAdapterPosition();
            // Only the tapped tab keeps its flag, so a later setItems with the same list selects
            // it again.
            for (int i = 0; i < tabs.size(); i++) tabs.get(i).selected = i == chosen;
            selected = chosen;
            // The whole list is rebound so the previously selected chip loses its highlight.
            notifyDataSetChanged();
            // Reporting is skipped while no listener is set, but the selection still moves.
            if (listener != null) listener.onFilterAction(0, tabs.get(chosen).getId());
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView label;

        TabHolder(View view) {
            super(view);
            label = (TextView) view;
        }
    }
}
