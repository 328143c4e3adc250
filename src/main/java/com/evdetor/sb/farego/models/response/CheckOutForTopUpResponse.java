/*
 * Top-up checkout reply adding no fields of its own.
 */
package com.evdetor.sb.farego.models.response;

public class CheckOutForTopUpResponse extends BaseResponse {
}
