/*
 * Password change reply with only the common reply fields.
 */
package com.evdetor.sb.farego.models.response;

public class ChangePasswordResult extends BaseResponse {
}
