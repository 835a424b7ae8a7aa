package core.listener;

import com.brivivia.telkomselku.activity.PaymentActivity;

/** pay (the code-confirmed path): the result screen opens as for a purchase. */
public class PaymentRequestCallback extends ProcessPurchaseCallback {

    public PaymentRequestCallback(PaymentActivity activity) {
        super(activity);
    }
}
