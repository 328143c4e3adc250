/*
 * Account update reply adding no fields of its own.
 */
package com.evdetor.sb.farego.models.response;

public class UpdateAccountResponse extends BaseResponse {
}
