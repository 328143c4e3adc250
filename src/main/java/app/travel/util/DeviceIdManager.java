package app.travel.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Created on the first getInstance call. The device id is computed once per instance and then
 * cached.
 */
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
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String board = Build.BOARD;
        String bootloader = Build.BOOTLOADER;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String display = Build.DISPLAY;
        String fingerprint = Build.FINGERPRINT;
        String hardware = Build.HARDWARE;
        String host = Build.HOST;
        String id = Build.ID;
        String manufacturer = Build.MANUFACTURER;
        String tags = Build.TAGS;
        String osReleaseCode = Build.VERSION.CODENAME;
        String osRelease = Build.VERSION.RELEASE;
        deviceId = null;
    }

    /**
     * The first call fixes the cached result. A null context at that point caches an empty
     * DeviceHash, and later calls return it even when given a context.
     */
    public DeviceHash getDeviceId(Context context)
    {
        if (deviceId == null) {
            deviceId = new DeviceHash();
            if (context == null) {
                return deviceId;
            }
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                deviceId = hashDeviceId(android_id);
                getClass().toString();
                // throws when hashing failed; handled below
                deviceId.encodedId.toString();
                getClass().toString();
                String encodedId = deviceId.encodedId;
            } catch (Exception e){
                DeviceIdManager.class.toString();
                String message = "Cannot obtain device id :" + e;
            }
        }
        return deviceId;
    }

    /**
     * SHA-256 of the UTF-8 bytes, keeping only the first 8 bytes. URL-safe Base64 of 8 bytes is 12
     * characters ending in one "=", plus a trailing newline because NO_WRAP is not set. On the
     * caught exceptions both fields stay null. A null input throws here uncaught.
     */
    public DeviceHash hashDeviceId(String input)
    {
        DeviceHash ret = new DeviceHash();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] data = input.getBytes("UTF-8");
            messageDigest.update(data, 0, data.length);
            byte[] shortenHash = Arrays.copyOfRange(messageDigest.digest(), 0, 8);
            ret.encodedId = Base64.encodeToString(shortenHash, Base64.URL_SAFE);
            ret.hashBytes = shortenHash;
            getClass().toString();
        } catch (NoSuchAlgorithmException exc) {
            DeviceIdManager.class.toString();
            String message = "NoSuchAlgorithmException " + exc;
        } catch (UnsupportedEncodingException ueExc) {
            DeviceIdManager.class.toString();
            String message = "UnsupportedEncodingException " + ueExc;
        }
        return ret;
    }
}
