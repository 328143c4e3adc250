// Stand-in for the barcode library's generator (outside code, not served by any registry). It builds
// the ticket from the stored seed, signs it with the random seed and draws it as a QR code through
// zxing.
package barcode.generator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import app.travel.util.DateTimeUtils;
import barcode.type.BarcodeType;
import com.evdetor.sb.farego.models.response.GetSeedResponse;
import com.evdetor.sb.farego.models.viewModels.BarCodeViewModel;
import com.evdetor.sb.farego.models.viewModels.TravellerType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BarcodeGenerator {

    public final BarcodeType type;
    public final BarCodeViewModel ticket;
    /** Base64 text when true, upper-case hex otherwise. */
    public final boolean base64;
    /** The text the last encode call returned: what render draws. */
    public String content;

    public BarcodeGenerator(BarcodeType type, BarCodeViewModel ticket, boolean base64) {
        this.type = type;
        this.ticket = ticket;
        this.base64 = base64;
    }

    /**
     * The ticket for the current minute: key version (1 byte), issuer (2), user id (4), minute
     * since the base (4), seed expiry slot (4), counter limit (2), device hash, one count byte per
     * traveller type, then the encrypted seed. Throws when no seed is held.
     */
    public String getPayload() {
        GetSeedResponse seed = ticket.encryptedSeedResponse;
        if (seed == null || !seed.isAvailable()) {
            throw new IllegalStateException("No seed");
        }
        byte[] counts = new byte[ticket.companionViewModel.travellerTypes.size()];
        for (int i = 0; i < counts.length; i++) {
            TravellerType travellerType = ticket.companionViewModel.travellerTypes.get(i);
            counts[i] = (byte) travellerType.quantity;
        }
        byte[] message = DateTimeUtils.concat(
                DateTimeUtils.intToBytes(seed.keyVersion, 1),
                DateTimeUtils.intToBytes(seed.issuerId, 2),
                DateTimeUtils.intToBytes(seed.userId, 4),
                DateTimeUtils.intToBytes(DateTimeUtils.getMinutesSinceBase(), 4),
                DateTimeUtils.intToBytes(seed.expiryTimeSlot, 4),
                DateTimeUtils.intToBytes(seed.ctrLimit, 2),
                Base64.decode(ticket.deviceId, Base64.URL_SAFE),
                counts,
                Base64.decode(seed.encryptedSeed, Base64.URL_SAFE));
        return toText(message);
    }

    /**
     * The payload followed by its HMAC-SHA256 under the random seed, in the same representation.
     */
    public String encode(String payload) {
        byte[] message = fromText(payload);
        byte[] signature = DateTimeUtils.hmacSha256(message, ticket.encryptedSeedResponse.getRandomSeed());
        content = toText(DateTimeUtils.concat(message, signature));
        return content;
    }

    /**
     * Draws the last encoded text, black modules on white.
     */
    public Bitmap render(int width, int height) throws WriterException {
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private String toText(byte[] bytes) {
        return base64 ? Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING) : DateTimeUtils.toHex(bytes);
    }

    private byte[] fromText(String text) {
        if (base64) {
            return Base64.decode(text, Base64.NO_WRAP | Base64.NO_PADDING);
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
