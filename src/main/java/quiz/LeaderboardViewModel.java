/*
 * Fetches leaderboard standings for a group and detail through ApiClient, and publishes them as
 * LiveData lists of Standing. It also keeps the user's rank and the last error text for the view.
 * load sets loading and requestKey, and the response callback clears both before checking the
 * result. On success it stores rank first and then the standings. On failure it stores the message
 * and pulses error, leaving rankings and rank unchanged.
 */
package quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import app.helpers.MathUtil;

/**
 * Loads the standings of a leaderboard group and detail (a subject, or "__ALL__") from the server,
 * with the user's rank.
 */
public class LeaderboardViewModel extends ViewModel {
    /**
     * Holds a raw List of Standing objects, one per entry the server returns.
     */
    private final MutableLiveData<List> rankings = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> error = new MutableLiveData<>();
    private int rank = 0;
    private String errorMessage = "";
    /** The tag of the request that is on its way, "" when none is. */
    public String requestKey = "";

    public LiveData<List> getRankings() {
        return rankings;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /** Turns true (and back) once for each failed load. */
    public LiveData<Boolean> getError() {
        return error;
    }

    public int getRank() {
        return rank;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void load(String group, String detail) {
        loading.setValue(true);
        requestKey = "leaderboard";
        new ApiClient(requestKey).loadLeaderboard(group, detail, (ApiResponse response) -> {
            // Cleared before the result is checked, so both failure and success mark the request
            // as finished.
            requestKey = "";
            loading.setValue(false);
            if (!response.isSuccess()) {
                errorMessage = response.getMessage();
                error.setValue(true);
                // Resetting to false means an observer that attaches later receives false as the
                // current value, not a stale error.
                error.setValue(false);
                return;
            }
            // A missing data object or standings entry still publishes an empty list.
            Map data = (Map) response.get("data");
            List standings = new ArrayList();
            if (data != null && data.get("standings") != null) {
                for (Object o : (List) data.get("standings")) {
                    LinkedTreeMap map = new LinkedTreeMap();
                    // Each entry is copied into a LinkedTreeMap before being wrapped with its
                    // rank.
                    map.putAll((Map) o);
                    standings.add(new Standing(MathUtil.toInt(map.get("rank")), map));
                }
            }
            // The rank is stored before the list is set, so observers of rankings read the new
            // getRank. It is 0 when data is missing.
            rank = data == null ? 0 : MathUtil.toInt(data.get("rank"));
            rankings.setValue(standings);
        });
    }
}
