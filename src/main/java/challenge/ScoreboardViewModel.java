package challenge;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.qualera.db.AppSettings;
import com.qualera.db.StudentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import quiz.Standing;

/**
 * Loads a round's posted results from the server, keeps them on the device, and ranks them by the
 * chosen subject group ("__ALL__" for the aggregate): higher score first, then shorter time.
 * A teacher filter keeps the results of that teacher's class.
 */
public class ScoreboardViewModel extends ViewModel {
    private final MutableLiveData<List> scores = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<Boolean> error = new MutableLiveData<>();
    private int rank = 0;
    private String errorMessage = "";

    public LiveData<List> getScores() {
        return scores;
    }

    public LiveData<Boolean> getLoadingState() {
        return loading;
    }

    /** Turns true (and back) once for each failed load. */
    public LiveData<Boolean> getErrorState() {
        return error;
    }

    /** The user's place in the last ranking, 0 when the user has no result there. */
    public int getRank() {
        return rank;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void load(final int round, final String group, final String user) {
        loading.setValue(true);
        new ApiClient().loadScoreboard(round, "", (ApiResponse response) -> {
            loading.setValue(false);
            if (!response.isSuccess()) {
                errorMessage = response.getMessage();
                error.setValue(true);
                error.setValue(false);
                return;
            }
            Map data = (Map) response.get("data");
            List posted = data == null || data.get("results") == null ? new ArrayList() : (List) data.get("results");
            List<StudentResult> results = new ArrayList<>();
            List<Map> kept = new ArrayList<>();
            for (Object o : posted) {
                Map map = (Map) o;
                if (user != null && user.length() > 0 && !user.equalsIgnoreCase(String.valueOf(map.get("teacher")))
                        && !user.equalsIgnoreCase(String.valueOf(map.get("username")))) continue;
                StudentResult result = new StudentResult();
                result.fillFromMap(map);
                results.add(result);
                kept.add(map);
            }
            StudentResult.saveAll(kept, null);
            scores.setValue(rank(results, group));
        });
    }

    /** The standings of the results that hold the group, best first, numbered from 1. */
    private List<Standing> rank(List<StudentResult> results, String group) {
        final String combo = group == null || group.length() == 0 ? "__ALL__" : group;
        List<StudentResult> ranked = new ArrayList<>();
        for (StudentResult result : results) {
            if (result.getResultsMap() != null && result.getResultsMap().containsKey(combo)) ranked.add(result);
        }
        Collections.sort(ranked, (a, b) -> {
            Map ma = (Map) a.getResultsMap().get(combo), mb = (Map) b.getResultsMap().get(combo);
            int byScore = Double.compare(Double.parseDouble(mb.get("score").toString()), Double.parseDouble(ma.get("score").toString()));
            return byScore != 0 ? byScore : Double.compare(Double.parseDouble(ma.get("time").toString()), Double.parseDouble(mb.get("time").toString()));
        });
        List<Standing> standings = new ArrayList<>();
        rank = 0;
        String me = AppSettings.getInstance().username;
        for (int i = 0; i < ranked.size(); i++) {
            standings.add(new Standing(i + 1, ranked.get(i), combo));
            if (rank == 0 && me != null && me.length() > 0 && me.equalsIgnoreCase(ranked.get(i).username)) rank = i + 1;
        }
        return standings;
    }
}
