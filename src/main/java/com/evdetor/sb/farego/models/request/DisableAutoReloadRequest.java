/*
 * Request to disable automatic reload, with no fields.
 */
package com.evdetor.sb.farego.models.request;

public class DisableAutoReloadRequest {
}
