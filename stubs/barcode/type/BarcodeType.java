// Stand-in for the barcode library's symbol type (outside code, not served by any registry): the one
// type the app asks for.
package barcode.type;

public enum BarcodeType {
    Barcode
}
