/*
 * Account history reply whose array starts empty, never null.
 */
package com.evdetor.sb.farego.models.response;

public class AccountHistoryResponse extends BaseResponse {
    public History[] history = new History[0];
}
