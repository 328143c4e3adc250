/*
 * Reply to enabling automatic reload, with only the common fields.
 */
package com.evdetor.sb.farego.models.response;

public class EnableAutoReloadResponse extends BaseResponse {
}
