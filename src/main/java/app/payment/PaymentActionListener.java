/*
 * Declares one callback, onDismiss, that implementers use to react to a dismissal.
 */
package app.payment;

public interface PaymentActionListener
{

    void onDismiss();
}
