/*
 * Shows the payment methods as radio-button rows, each with an optional balance, and keeps one
 * index as the choice; select records that index along with its method and name and redraws the
 * list, so getView checks only the chosen row.
 */
package core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivivia.telkomselku.R;

import java.util.ArrayList;

/**
 * The checkout's payment methods, one of them chosen: a tap on an enabled row chooses it.
 * selectedMethod is the chosen method's API name, selectedName its label.
 */
public class PaymentMethodAdapter extends BaseAdapter {

    private final ArrayList<PaymentMethodItem> items;
    private final Context context;
    /**
     * A value of -1 means nothing is chosen; selectedMethod and selectedName stay null until a row
     * is selected.
     */
    private int selected = -1;
    public String selectedMethod, selectedName;

    public PaymentMethodAdapter(ArrayList<PaymentMethodItem> items, Context context) {
        this.items = items;
        this.context = context;
        // If several items arrive marked as selected, the last one wins, because each select call
        // overwrites the previous one.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) select(i);
        }
    }

    private void select(int position) {
        selected = position;
        selectedMethod = items.get(position).method;
        selectedName = items.get(position).name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PaymentMethodItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).enabled;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) row = LayoutInflater.from(context).inflate(R.layout.item_payment_method, parent, false);
        PaymentMethodItem item = items.get(position);
        RadioButton name = row.findViewById(R.id.payment_method_name);
        TextView balance = row.findViewById(R.id.payment_method_balance);
        name.setText(item.name);
        name.setChecked(position == selected);
        balance.setText(item.balance);
        // A null balance hides the text, while an empty one still shows.
        balance.setVisibility(item.balance == null ? View.GONE : View.VISIBLE);
        row.setEnabled(item.enabled);
        // Disabled rows get a null listener, which clears any listener left on a recycled row; the
        // lambda captures this bind's position, so a tap selects the row that is shown now.
        row.setOnClickListener(item.enabled ? v -> select(position) : null);
        return row;
    }
}
