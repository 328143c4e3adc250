/*
 * Computes a device identifier once per process and caches it in a lazily created shared instance:
 * getDeviceId reads ANDROID_ID and passes it to hashDeviceId, which keeps the first 8 bytes of its
 * SHA-256 digest.
 */
package app.travel.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class DeviceIdManager {
    public static DeviceIdManager instance = null;
    public DeviceHash deviceId = null;

    public static DeviceIdManager getInstance()
    {
        if (instance == null)
            instance = new DeviceIdManager();
        return instance;
    }

    public DeviceIdManager()
    {
        deviceId = null;
    }

    public DeviceHash getDeviceId(Context context)
    {
        // The first result is cached even when empty, so after a call with a null context, every
        // later call returns that empty DeviceHash.
        if (deviceId == null) {
            deviceId = new DeviceHash();
            if (context == null) {
                return deviceId;
            }
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                deviceId = hashDeviceId(android_id);
            } catch (Exception e){
                // a null ANDROID_ID leaves the empty DeviceHash
            }
        }
        return deviceId;
    }

    public DeviceHash hashDeviceId(String input)
    {
        DeviceHash ret = new DeviceHash();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] data = input.getBytes("UTF-8");
            messageDigest.update(data, 0, data.length);
            byte[] shortenHash = Arrays.copyOfRange(messageDigest.digest(), 0, 8);
            // The 8 bytes encode as 12 Base64 characters ending in one '=', with '-' and '_' in
            // place of '+' and '/'.
            ret.encodedId = Base64.encodeToString(shortenHash, Base64.URL_SAFE);
            ret.hashBytes = shortenHash;
        } catch (NoSuchAlgorithmException exc) {
        } catch (UnsupportedEncodingException ueExc) {
        }
        return ret;
    }
}
