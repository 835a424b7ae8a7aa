package common.core.base.adapter.history;

import org.json.JSONObject;

/** One line of the POIN history: a voucher, or a change of the balance. */
public class PoinHistoryItem {
    public String title;
    public String description;
    public String poin;

    public PoinHistoryItem(JSONObject json) {
        title = json.optString("title");
        description = json.optString("description");
        poin = json.optString("convertedPoin");
    }
}
