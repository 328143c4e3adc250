/*
 * One-time password change reply adding no fields of its own.
 */
package com.evdetor.sb.farego.models.response;

public class OneTimeChangePasswordResult extends BaseResponse {
}
