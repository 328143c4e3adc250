/*
 * Version check reply with three flags, each readable directly or through a getter of the same
 * name.
 */
package com.evdetor.sb.farego.models.response;

public class AppVersionResponse extends BaseResponse {
    public boolean isLatest;
    public boolean mustUpdate;
    public boolean mandatoryAppUpdate;

    public boolean isLatest() { return isLatest; }

    public boolean mustUpdate() { return mustUpdate; }

    public boolean mandatoryAppUpdate() { return mandatoryAppUpdate; }
}
