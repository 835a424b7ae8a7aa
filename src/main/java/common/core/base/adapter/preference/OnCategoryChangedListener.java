package common.core.base.adapter.preference;

/** A category tapped in a grid: its position there, whether it was chosen, and its id. */
public interface OnCategoryChangedListener {
    void onCategoryChanged(int position, boolean chosen, String id);
}
