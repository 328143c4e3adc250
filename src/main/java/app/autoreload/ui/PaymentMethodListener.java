/*
 * Callback contract for a payment method picker: it reports either a chosen detail or a
 * cancellation.
 */
package app.autoreload.ui;

import com.evdetor.sb.farego.models.response.PaymentMethodDetail;

public interface PaymentMethodListener {
    void onPaymentMethodSelected(PaymentMethodDetail pmd);

    void onSelectionCancelled();
}
