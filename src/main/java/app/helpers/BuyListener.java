package app.helpers;

/**
 * A screen with a buy button: onBuyClick starts the purchase.
 */
public interface BuyListener {
    void onBuyClick();
}
