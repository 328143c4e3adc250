/*
 * Declares no methods; PaymentJsBridge keeps one and casts it to PaymentWebFragment.
 */
package app.payment;

public interface PaymentWebListener
{
}
