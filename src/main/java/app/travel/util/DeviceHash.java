/*
 * Holds a device hash as raw bytes and as text; both stay null until filled.
 */
package app.travel.util;

public class DeviceHash {
    public String encodedId=null;
    public byte[] hashBytes=null;
}
