/*
 * Log-on reply that adds nothing to the common reply fields.
 */
package com.evdetor.sb.farego.models.response;

public class AuthenticateResponse extends BaseResponse {
}
