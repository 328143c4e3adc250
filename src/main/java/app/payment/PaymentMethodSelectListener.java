/*
 * Callback that gives the implementer a PaymentMethodDetail through onPaymentMethodSelected.
 */
package app.payment;

import com.evdetor.sb.farego.models.response.PaymentMethodDetail;

public interface PaymentMethodSelectListener
{
    void onPaymentMethodSelected(PaymentMethodDetail detail);
}
