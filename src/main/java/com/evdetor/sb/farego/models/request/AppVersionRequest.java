/*
 * Version check request carrying the operating system name, its version and the app version.
 */
package com.evdetor.sb.farego.models.request;

import com.evdetor.sb.farego.models.viewModels.AppVersionViewModel;

public class AppVersionRequest {
    public String operatingSystem;
    public String osVersion;
    public String appVersion;

    /**
     * Copies the three values from the view model. A null view model throws NullPointerException.
     */
    public AppVersionRequest(AppVersionViewModel viewModel) {
        this.operatingSystem = viewModel.operatingSystem;
        this.osVersion = viewModel.osVersion;
        this.appVersion = viewModel.appVersion;
    }
}
