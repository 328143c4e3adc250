/*
 * Turns a server status text into a numeric code, and downgrades READY when the seed stored by
 * LocalSettings is expired or unavailable. statusText is assigned from outside, so the status
 * computed in the constructor is -1 until updateStatus or isReady runs again.
 */
package app.travel.util;

import android.content.Context;

import com.evdetor.sb.farego.models.response.GetSeedResponse;

import java.util.HashMap;

public class SeedStatus {
    public int status;    // 0 - ready
    public String statusText;
    public Context context;

    public SeedStatus(Context context)
    {
        this.context = context;
        updateStatus();
    }

    public boolean isReady()
    {
        return updateStatus() == 0;
    }

    public int updateStatus()
    {
        HashMap<String, Integer> statusValues = new HashMap<>();
        statusValues.put("ACCOUNT_BLOCKED", 3);
        statusValues.put("INSUFFICIENT_BALANCE", 2);
        statusValues.put("NO_ACTIVE_MEDIUM", 4);
        statusValues.put("READY", 0);

        // Matching ignores case. Unknown or null text gives -1, and READY with an unusable seed
        // gives 1.
        status = -1; // unknown
        if (statusText != null && statusValues.containsKey(statusText.toUpperCase()))
            status = statusValues.get(statusText.toUpperCase());
        if (status == 0 && isSeedUnusable())
            status = 1;
        return status;
    }

    public boolean isStatusReady()
    {
        if (statusText == null)
            return false;
        return statusText.toUpperCase().equals("READY");
    }

    public boolean isSeedUnusable()
    {
        // Without a context, the seed is treated as usable.
        if (context == null)
            return false;
        GetSeedResponse seedResponse = LocalSettings.getInstance().getSeedResponse(context);
        return seedResponse.isExpired() || !seedResponse.isAvailable();
    }
}
