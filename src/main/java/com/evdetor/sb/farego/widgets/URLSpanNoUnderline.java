/*
 * Draws a URLSpan link with its usual styling except the underline.
 */
package com.evdetor.sb.farego.widgets;

import android.text.TextPaint;
import android.text.style.URLSpan;

/** A link drawn without its underline. */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first because it turns the underline on; clearing it afterwards is what makes
        // the change stick.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
