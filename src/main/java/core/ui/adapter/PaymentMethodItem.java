package core.ui.adapter;

/** One payment method of the checkout: its label, its balance as shown (or none), and its API name. */
public class PaymentMethodItem {

    public final String name;
    public final String balance;
    public final boolean selected;
    public final boolean enabled;
    public final String method;

    public PaymentMethodItem(String name, String balance, boolean selected, boolean enabled, String method) {
        this.name = name;
        this.balance = balance;
        this.selected = selected;
        this.enabled = enabled;
        this.method = method;
    }
}
