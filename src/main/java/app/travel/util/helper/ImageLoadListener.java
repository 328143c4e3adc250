/*
 * Single-method callback for a drawn barcode. An implementation that updates a view must switch to
 * the UI thread first, since Android views may be changed only there.
 */
package app.travel.util.helper;

import android.graphics.Bitmap;

/**
 * Receives the drawn barcode; called on ImageLoader's worker thread.
 */
public interface ImageLoadListener {
    void onResponse(Bitmap bitmap);
}
