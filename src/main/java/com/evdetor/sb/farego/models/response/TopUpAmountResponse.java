/*
 * Top-up amount reply. AutoReloadTopUpResponse extends it with a list of amounts.
 */
package com.evdetor.sb.farego.models.response;

public class TopUpAmountResponse extends BaseResponse {
}
