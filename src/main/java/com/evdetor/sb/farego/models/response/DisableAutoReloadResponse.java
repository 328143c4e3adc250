/*
 * Reply to disabling automatic reload, with only the common fields.
 */
package com.evdetor.sb.farego.models.response;

public class DisableAutoReloadResponse extends BaseResponse {
}
