/*
 * Measures the image view on the calling thread, then renders on a new thread and passes the
 * bitmap to the listener.
 */
package app.travel.util.helper;

import android.widget.ImageView;

import barcode.generator.BarcodeGenerator;

/**
 * Draws a generator's barcode off the UI thread, square and as large as the image view (or
 * DEFAULT_SIZE_PX before it is laid out), and hands the bitmap to the listener. A failed drawing
 * calls nothing.
 */
public class ImageLoader {
    public static final int DEFAULT_SIZE_PX = 512;

    public static void load(final BarcodeGenerator generator, ImageView imageView, final ImageLoadListener listener) {
        // The larger side sets both sides of the square. A 300×200 view gives 300×300, and an
        // unmeasured 0×0 view gives 512×512.
        int size = Math.max(imageView.getWidth(), imageView.getHeight());
        final int sizePx = size > 0 ? size : DEFAULT_SIZE_PX;
        new Thread() {
            @Override
            public void run() {
                try {
                    // The catch also covers exceptions thrown by the listener itself, so those are
                    // silently lost as well.
                    listener.onResponse(generator.render(sizePx, sizePx));
                } catch (Exception e) {
                }
            }
        }.start();
    }
}
