package app.home;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Shows the loaded barcode bitmap
 */
public class BarcodeBitmapUpdater implements Runnable {

    public BarcodeBitmapUpdater(TapBarcodeFragment parent, Bitmap bmp) {
        owner = parent;
        bitmap = bmp;
    }

    public final TapBarcodeFragment owner;
    public final Bitmap bitmap;

    @Override
    public void run() {
        // Skipped when owner.getActivity() is null; also makes the image visible again after hideBarcode.
        if (owner.getActivity() != null) {
            owner.barcodeImage.setImageBitmap(bitmap);
            owner.barcodeImage.setVisibility(View.VISIBLE);
            owner.barcodeImage.postInvalidate();
        }
    }
}
