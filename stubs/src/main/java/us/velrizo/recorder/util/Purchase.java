package us.velrizo.recorder.util;

/** Stand-in for a Google Play purchase (see IabHelper): the item that was bought. */
public class Purchase {
    private final String mSku;

    /**
     * Holds only the SKU; the real Purchase parses it from the purchase JSON.
     */
    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
