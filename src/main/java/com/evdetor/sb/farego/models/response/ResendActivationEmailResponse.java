/*
 * Activation e-mail resend reply adding no fields of its own.
 */
package com.evdetor.sb.farego.models.response;

public class ResendActivationEmailResponse extends BaseResponse {
}
