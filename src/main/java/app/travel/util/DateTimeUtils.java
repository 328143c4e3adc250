/*
 * Static date, time and byte helpers: parsing and locale-aware formatting of dates, a minute
 * counter from a fixed UTC base, dp-to-pixel conversion, and byte work (big-endian int packing,
 * HMAC-SHA256, hex encoding, concatenation). The only shared state is the HEX_DIGITS table read by
 * toHex. formatDate builds its patterns from the device's date and time settings and from
 * getDatePattern.
 */
package app.travel.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DateTimeUtils {

    public static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static Date parseDate(String date, String pattern) {
        SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.ENGLISH);
        try {
            // Every 'T' becomes a space, so a timestamp joining date and time with 'T' matches a
            // pattern with a space. If parsing fails, the current time is returned instead of
            // null.
            date = date.replace("T", " ");
            return parser.parse(date);
        } catch (ParseException e) {
        }
        return new Date();
    }

    public static Date parseIsoDate(String isoDateString) {
        // SimpleDateFormat.parse reads from the start and may stop early, so any time part after
        // the date is ignored.
        return parseDate(isoDateString, "yyyy-MM-dd");
    }

    public static int dpToPx(int dp) {
        float screenDensity = Resources.getSystem().getDisplayMetrics().density;
        // Uses the system display density and truncates, so 10 dp at density 2.625 gives 26 px.
        return (int) (dp * screenDensity);
    }

    public static int getMipmapResId(Context context, String imageName, int defaultImage) {
        try {
            int resId = context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
            // getIdentifier returns 0 when no such resource exists
            return resId != 0 ? resId : defaultImage;
        } catch (Exception e) {
        }
        return defaultImage;
    }

    public static Calendar getUtcCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    public static String formatDate(Context ctx, Date date, int dateFormat) {
        String tmpDatePattern = ((SimpleDateFormat) DateFormat.getDateFormat(ctx.getApplicationContext())).toLocalizedPattern();
        String tmpTimePattern = ((SimpleDateFormat) DateFormat.getTimeFormat(ctx.getApplicationContext())).toLocalizedPattern();
        // Adds seconds when the device time pattern lacks them, so "h:mm a" becomes "h:mm:ss a";
        // formattedShortTime strips them again.
        if (!tmpTimePattern.contains("ss"))
            tmpTimePattern = tmpTimePattern.replace("mm", "mm:ss");
        String longDatePattern = getDatePattern(ctx);
        String shortTmpDatePattern = getDatePattern(ctx);

        if (shortTmpDatePattern.contains("MMMM")) // get short month format
            shortTmpDatePattern = shortTmpDatePattern.replace("MMMM", "MMM");

        String tmpFullDateFnTimePattern = ((SimpleDateFormat) DateFormat.getDateFormat(ctx.getApplicationContext())).toLocalizedPattern();
        // Forces a numeric month for the combined date-and-time format used by case 4: "MMMM" or
        // "MMM" becomes "MM", and other patterns stay as they are.
        if (!tmpFullDateFnTimePattern.contains("MMMM")) // get short month format
            if (tmpFullDateFnTimePattern.contains("MMM"))
                tmpFullDateFnTimePattern = tmpFullDateFnTimePattern.replace("MMM", "MM");
            else
                ;
        else
            tmpFullDateFnTimePattern = tmpFullDateFnTimePattern.replace("MMMM", "MM");

        SimpleDateFormat settingsDateFormat = new SimpleDateFormat(tmpDatePattern);
        SimpleDateFormat settingsTimeFormat = new SimpleDateFormat(tmpTimePattern);

        String formattedMediumDate = settingsDateFormat.format(date);
        String formattedMediumTime = settingsTimeFormat.format(date);
        String formattedShortTime = new SimpleDateFormat(tmpTimePattern.replace(":ss", "")).format(date);
        String formattedNoTime = new SimpleDateFormat(longDatePattern).format(date);
        String formattedShortNoTime = new SimpleDateFormat(shortTmpDatePattern).format(date);
        String formattedShortWithTime = new SimpleDateFormat(tmpFullDateFnTimePattern).format(date);

        // 0 gives the time with seconds, 1 the medium date plus that time, 2 the long date with
        // weekday, 3 the same with a short month name, and 4 a numeric-month date plus time
        // without seconds. Any other value gives null.
        switch (dateFormat) {
            case 1:
                return formattedMediumDate + " " + formattedMediumTime;
            case 4:
                return formattedShortWithTime + " " + formattedShortTime;
            case 3:
                return formattedShortNoTime;
            case 2:
                return formattedNoTime;
            case 0:
                return formattedMediumTime;
            default:
        }

        return null;
    }

    public static String getDatePattern(Context context) {
        String tmpDatePattern = ((SimpleDateFormat) DateFormat.getLongDateFormat(context.getApplicationContext())).toLocalizedPattern();
        // Guarantees a weekday field: an abbreviated "EEE" is widened, and a pattern with no
        // weekday gets "EEEE " prepended.
        if (tmpDatePattern.contains("EEE"))
            tmpDatePattern = tmpDatePattern.replace("EEE", "EEEE");
        else if (!tmpDatePattern.contains("EEEE"))
            tmpDatePattern = "EEEE " + tmpDatePattern;
        return tmpDatePattern;
    }

    public static int getMinutesSinceBase() {
        Calendar base = DateTimeUtils.getBaseCalendar();
        Calendar cal = DateTimeUtils.getUtcCalendar();

        // Integer division truncates, so a difference of 150000 ms gives 2 minutes. The int cast
        // holds for spans up to roughly 4000 years.
        long minutes =(cal.getTime().getTime() - base.getTime().getTime())/(60*1000);
        return (int) Math.floor(minutes);
    }

    public static Calendar getBaseCalendar() {
        Calendar cal = getUtcCalendar();
        // The month is zero-based, so 0 is January. Milliseconds are cleared separately because
        // the six-argument Calendar.set leaves them unchanged.
        cal.set(2016, 0, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static String reverse(String text)
    {
        return new StringBuilder(text).reverse().toString();
    }

    public static byte[] intToBytes(int i, int length){
        byte[] ret=new byte[length];
        // Writes the low-order bytes big-endian, last index first: intToBytes(258, 2) gives {0x01,
        // 0x02}, and a length under 4 drops the high bytes.
        for (int x=length-1, shift=0; x>=0; shift+=8, x--){
            if (shift==0)
                ret[x] = (byte)i;
            else
                ret[x] = (byte)(i >>> shift);
        }
        return ret;
    }

    public static byte[] hmacSha256(byte[] msg, byte[] key)
    {
        byte[] ret = null;
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            sha256_HMAC.init(new SecretKeySpec(key, "HmacSHA256"));
            // Returns the 32-byte MAC, or null if the algorithm is unavailable or the key is
            // rejected.
            ret = sha256_HMAC.doFinal(msg);
        } catch (Exception e)
        {
        }
        return ret;
    }

    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static byte[] concat(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        // copyOf allocates the full length and copies first; the rest follow in order, so lengths
        // 2, 3 and 1 give a 6-byte result.
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static int getWeekOfYear(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.WEEK_OF_YEAR);
    }
}
