package shared.app.main.view.filter;

/**
 * An option of the POIN filter (type 1 location, 2 point range, 3 sort), or a fixed card of the
 * filter bar (CARD_TYPE).
 */
public class FilterItem {
    public static final int CARD_TYPE = 0;

    public String key;
    public String label;
    public int type;
    public boolean selected;

    public FilterItem(String key, String label, int type) {
        this.key = key;
        this.label = label;
        this.type = type;
    }
}
