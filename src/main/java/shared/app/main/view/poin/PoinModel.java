package shared.app.main.view.poin;

import org.json.JSONObject;

/** One voucher of the POIN catalogue, as the server sends it. */
public class PoinModel {
    public JSONObject json;

    public PoinModel(JSONObject json) {
        this.json = json;
    }
}
