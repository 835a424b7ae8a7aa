package shared.app.main.view;

/**
 * What the POIN dashboard's tabs, filter options and filter cards report. type 0: reload the list
 * of the selected tab; 1: an option of the filter modal was toggled; 2 with "open-modal-all": open
 * the filter modal; 3 with "update-list": apply the modal's options; 4 with "key_type": the card of
 * that option was removed.
 */
public interface FilterActionListener {
    void onFilterAction(int type, String item);
}
