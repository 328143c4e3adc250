/*
 * Operating system, its version and the app version, copied into AppVersionRequest.
 */
package com.evdetor.sb.farego.models.viewModels;

public class AppVersionViewModel {
    public String operatingSystem;
    public String osVersion;
    public String appVersion;
}
