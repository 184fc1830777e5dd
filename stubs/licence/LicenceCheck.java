/*
 * Stand-in for the vendor's licence service, which is not served here. Activation keys and PINs
 * are issued and verified by that service alone; this stand-in holds no issued key, so it refuses
 * every key it is asked about.
 */
package licence;

public abstract class LicenceCheck {

    /**
     * @return true only for a key the licence service issued for this product: never, here
     */
    public static boolean verify(String product, String key) {
        return false;
    }
}
