/*
 * Checks a requested product quantity and asks the server for its price, falling back to
 * instructions for an SMS price query when offline. requestPrice reports through result, success
 * and a RequestCallback.
 */
package app.purchase;

import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.LinkOpener;

public class QuantityPrice {

    public String result = "";
    public boolean success = false;
    public String note = "";
    public String quantity = "1";

    public QuantityPrice(final String quantity) {
        // Commas are removed so "1,000" becomes "1000" before the numeric check and parse.
        this.quantity = quantity.replace(",", "").trim();
    }


    public String buildPriceText() {
        // [Quantity] is substituted first, then fillPlaceholders fills the remaining tokens; a
        // quantity of "5" ends the text with "* 5".
        return AppConfig.fillPlaceholders(
                ArrayUtil.replaceToken("PRICE * [ProductShortName] * [Quantity]",
                        "[Quantity]", quantity)
        );
    }

    public boolean isValidQuantity() {
        if (!ArrayUtil.isNumeric(quantity)) {
            return false;
        } else {
            int quantity = Integer.valueOf(this.quantity);
            // Accepts 1 through 99999: "0" and "100000" are both rejected.
            return quantity > 0 && quantity < 100000;
        }
    }

    public boolean requestPrice(final LinkOpener.RequestCallback callback) {
        if (!isValidQuantity()) {
            success = false;
            result = "You provided an invalid quantity.";
            return false;
        }

        success = false;
        // The offline text is prepared before the connectivity check and stays in result until a
        // server response overwrites it.
        result = "No access to the internet.\r\n\r\n" +
                AppConfig.fillPlaceholders(String.format(
                        "You can get the price on your phone by sending the text message below to [SMSParser]: \r\n\r\n%s",
                        buildPriceText()));

        if (!LinkOpener.isInternetAvailable()) {
            callback.onFailure(result);
            return success;
        }

        api.ResponseCallback responseCallback = new api.ResponseCallback() {
            @Override
            public void onResponse(api.ApiResponse response) {
                // The server's message replaces result whether or not the response is successful,
                // and the outcome chooses the callback.
                result = response.getMessage();
                success = response.isSuccessful();

                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        };

        new api.ApiClient().getPrice(Integer.valueOf(quantity), responseCallback);

        return success;

    }

}
