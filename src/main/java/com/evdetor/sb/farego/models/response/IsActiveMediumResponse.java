/*
 * Active medium check reply with only the common reply fields.
 */
package com.evdetor.sb.farego.models.response;

public class IsActiveMediumResponse extends BaseResponse {
}
