/*
 * Checks a state and city chosen by the user and asks the server for sales outlets there,
 * reporting through success, message and a RequestCallback. submitRequest runs validate first,
 * then sends the trimmed state and city to findOutlets and logs them once the server answers
 * successfully.
 */
package app.purchase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import analytics.EventTracker;
import app.helpers.ArrayUtil;
import app.helpers.LinkOpener;

public class OutletRequest {
    public boolean success = false;
    public String message = "";
    public List cities = new ArrayList();
    public String stateError = "The state you provided is not valid. Please correct it before you retry.";
    public String cityError = "The city you provided is not valid. Please correct it before you retry.";
    public String offlineError = "No access to the internet.";
    public String state;
    public String city;

    public OutletRequest(final String state, final String city) {
        // Trimming here means validate and the server both see " Lagos " as "Lagos"; a null
        // argument throws on trim.
        this.state = state.trim();
        this.city = city.trim();
    }


    public boolean validate() {
        // The state is checked before the city, so with both wrong only stateError is reported.
        if (!ArrayUtil.isValidState(state)) {
            success = false;
            message = stateError;
            return false;
        }

        if (!ArrayUtil.isValidCity(city)) {
            success = false;
            message = cityError;
            return false;
        }

        return true;

    }

    public boolean submitRequest(final Context context, final LinkOpener.RequestCallback callback) {
        if (!validate()) {
            return false;
        }

        // success stays false until a successful response sets it; the true returned below only
        // means the request was sent.
        success = false;

        if (!LinkOpener.isInternetAvailable()) {
            message = offlineError;
            // offlineError is stored in message and passed to the callback, so both carry the same
            // text.
            callback.onFailure(offlineError);
            return success;
        }

        api.ResponseCallback responseCallback = new api.ResponseCallback() {
            @Override
            public void onResponse(api.ApiResponse response) {
                if (!response.isSuccessful()) {
                    success = false;
                    callback.onFailure(response.getMessage());
                    return;
                }

                EventTracker.logOutletRequest(state, city);
                // The server's own message becomes the text passed to onSuccess, which the outlet
                // form displays.
                message = response.getMessage();
                success = true;
                callback.onSuccess(message);
            }
        };

        new api.ApiClient().findOutlets(state, city, responseCallback);

        return true;

    }
}
