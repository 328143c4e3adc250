/*
 * Small Android helpers: restyle link spans, look up a string resource by name with the name
 * itself as fallback, cut the scheme off a Uri, and open LocalContentActivity for a content type.
 */
package app.travel.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.evdetor.sb.farego.activities.LocalContentActivity;
import com.evdetor.sb.farego.widgets.URLSpanNoUnderline;

public class AppUtils {
    /**
     * Works on a SpannableString copy, swapping each URLSpan for a URLSpanNoUnderline that has the
     * same URL and the same start and end.
     */
    public static Spanned replaceUrlSpans(Spanned text )
    {
        SpannableString current = new SpannableString( text );
        URLSpan[] spans = current.getSpans( 0, current.length(), URLSpan.class );

        for( URLSpan span : spans )
        {
            int start = current.getSpanStart( span );
            int end   = current.getSpanEnd( span );
            current.removeSpan( span );
            current.setSpan( new URLSpanNoUnderline( span.getURL() ), start, end, 0 );
        }

        return current;
    }

    public static String getStringResourceByName(Activity activity, String name)
    {
        String packageName = activity.getPackageName();
        try {
            int resId = activity.getResources().getIdentifier(name, "string", packageName);
            return activity.getString(resId);
        } catch (Exception e)
        {
            // an unknown name falls through to be returned itself
        }
        return name;
    }

    public static String stripScheme(Uri uri)
    {
        String ret = uri.toString();
        if (ret.indexOf("://") > 0)
            return ret.substring(ret.indexOf("://") + 3);
        return null;
    }

    public static void openLocalContent(Activity activity, int type)
    {
        Intent intent = new Intent(activity, LocalContentActivity.class);
        intent.putExtra("ARG_FRAGMENT_TYPE", type);
        activity.startActivity(intent);
    }
}
