/*
 * Host callbacks. ConfirmAddPaymentFragment calls openUrl with the payment-method URL it receives.
 */
package app.payment;

import com.evdetor.sb.farego.models.response.PaymentMethodDetail;

public interface PaymentUrlListener
{
    void onPaymentMethodLoaded(PaymentMethodDetail paymentMethodDetail);

    void openUrl(String url);
}
