package app.purchase;

import com.gallatec.qualera.ProActActivity;

/**
 * The page that holds the payment forms, giving them the activation screen that runs a Google
 * Play purchase.
 */
public interface PurchaseHost {
    ProActActivity getPurchaseActivity();
}
