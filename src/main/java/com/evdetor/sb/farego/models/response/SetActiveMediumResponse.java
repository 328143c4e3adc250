/*
 * Reply to setting the active medium, with only the common fields.
 */
package com.evdetor.sb.farego.models.response;

public class SetActiveMediumResponse extends BaseResponse {
}
