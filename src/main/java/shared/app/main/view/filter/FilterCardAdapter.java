package shared.app.main.view.filter;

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

/**
 * The filter bar above the voucher list: the card that opens the filter modal, a card for each
 * option applied (a tap removes it: action 4 with "key_type"), and the default sort card while no
 * sort is applied. The cards it is given are the fixed ones, the modal's card first.
 */
public class FilterCardAdapter extends RecyclerView.Adapter<FilterCardAdapter.CardHolder> {

    private final Context context;
    private final FilterActionListener listener;
    private final ArrayList<FilterItem> cards;
    private final List<FilterItem> fixedCards;
    private final List<List<FilterItem>> selections = new ArrayList<>();

    public FilterCardAdapter(Context context, FilterActionListener listener, ArrayList<FilterItem> cards) {
        this.context = context;
        this.listener = listener;
        this.cards = cards;
        this.fixedCards = new ArrayList<>(cards);
    }

    /** The options applied, per type: locations, point ranges, sort. */
    public void setSelections(List<FilterItem> locations, List<FilterItem> ranges, List<FilterItem> sorts) {
        selections.clear();
        selections.add(new ArrayList<>(locations));
        selections.add(new ArrayList<>(ranges));
        selections.add(new ArrayList<>(sorts));
    }

    /** Rebuilds the cards from the options applied. */
    public void refresh() {
        cards.clear();
        cards.add(fixedCards.get(0));
        for (List<FilterItem> options : selections) {
            for (FilterItem option : options) {
                if (option.selected) cards.add(option);
            }
        }
        if (getFilterValue(3).isEmpty()) cards.addAll(fixedCards.subList(1, fixedCards.size()));
        notifyDataSetChanged();
    }

    /** The keys of the options of this type still applied, comma-separated; "" when none. */
    public String getFilterValue(int type) {
        StringBuilder value = new StringBuilder();
        if (selections.size() < type) return "";
        for (FilterItem option : selections.get(type - 1)) {
            if (!option.selected) continue;
            if (value.length() > 0) value.append(',');
            value.append(option.key);
        }
        return value.toString();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.item_poin_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        FilterItem card = cards.get(position);
        boolean fixed = card.type == FilterItem.CARD_TYPE;
        holder.label.setText(fixed ? card.label : card.label + "  ×");
        holder.label.setSelected(!fixed);
        holder.label.setOnClickListener(view -> {
            if (fixed) {
                listener.onFilterAction(2, "open-" + card.key);
            } else {
                cards.remove(card);
                notifyDataSetChanged();
                listener.onFilterAction(4, card.key + "_" + card.type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView label;

        CardHolder(View view) {
            super(view);
            label = (TextView) view;
        }
    }
}
