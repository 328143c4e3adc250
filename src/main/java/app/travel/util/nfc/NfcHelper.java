/*
 * Answers through one shared instance whether the device has an NFC adapter and whether it is on.
 */
package app.travel.util.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * Whether the device has an NFC reader and whether it is switched on.
 */
public class NfcHelper {
    public static NfcHelper instance = null;

    /**
     * Created on the first call and reused after that.
     */
    public static NfcHelper getInstance()
    {
        if (instance == null)
            instance = new NfcHelper();
        return instance;
    }

    public boolean isNfcAvailable(Context context) {
        // getDefaultAdapter returns null on devices without NFC.
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        // The null check comes first, so a device without NFC reports false instead of throwing.
        return adapter != null && adapter.isEnabled();
    }
}
