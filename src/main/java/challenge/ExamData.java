package challenge;

import com.gallatec.qualera.AppController;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.helpers.AppConfig;
import app.helpers.FileUtils;
import app.helpers.MathUtil;

/**
 * The challenge settings (SETTINGS_FILE): the text about the challenge, whether it is open, the
 * subject groups a scoreboard can be ranked by, and the rounds with their question count and time.
 */
public class ExamData {
    public static final String SETTINGS_FILE = "challenge/settings.json";

    /** One round of the challenge. */
    public static class Round {
        public int round;
        public String title = "";
        public int questions;
        public int minutes;
    }

    public String about = "";
    public boolean available = false;
    public final List<String> groups = new ArrayList<>();
    public final List<Round> rounds = new ArrayList<>();

    /** The settings that ship with the app; none (closed) when the file is missing. */
    public static ExamData load() {
        ExamData data = new ExamData();
        String json = FileUtils.readAssetText(AppController.getInstance(), SETTINGS_FILE);
        Map map = json.length() == 0 ? null : new Gson().fromJson(json, LinkedHashMap.class);
        if (map == null) return data;
        data.about = AppConfig.fillPlaceholders(String.valueOf(map.get("about")));
        data.available = Boolean.TRUE.equals(map.get("available"));
        if (map.get("groups") != null) {
            for (Object group : (List) map.get("groups")) data.groups.add(group.toString());
        }
        if (map.get("rounds") != null) {
            for (Object o : (List) map.get("rounds")) {
                Map r = (Map) o;
                Round round = new Round();
                round.round = MathUtil.toInt(r.get("round"));
                round.title = String.valueOf(r.get("title"));
                round.questions = MathUtil.toInt(r.get("questions"));
                round.minutes = MathUtil.toInt(r.get("minutes"));
                data.rounds.add(round);
            }
        }
        return data;
    }

    /** Whether rounds can be played: the challenge is open and has rounds. */
    public boolean isAvailable() {
        return available && !rounds.isEmpty();
    }

    /** The round with that number, or null. */
    public Round getRound(int number) {
        for (Round round : rounds) if (round.round == number) return round;
        return null;
    }
}
