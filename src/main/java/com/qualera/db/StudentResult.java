/*
 * Challenge result for one participant in one round, holding identity fields, totals and per-entry
 * results kept as JSON text. saveAll converts raw maps into records and inserts them, while
 * loadByRound and deleteAll query or clear the challenge-result table. All three run on a
 * BackgroundTask and report through AppDB.Callback. The results JSON is parsed lazily into a map,
 * from which getParticipantKeys lists every key except "__ALL__".
 */
package com.qualera.db;

import app.helpers.BackgroundTask;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudentResult {

    public long id;

    public String key;

    public int round;

    public String name;

    public String username;

    public String platform;

    public String school;

    public String state;

    public String country;

    public String resultsJson;

    public double totalScore;

    public int totalTime;

    /**
     * Parse cache for resultsJson, built on the first call to getResultsMap.
     */
    private Map resultsMap = null;

    public static void deleteAll(final AppDB.Callback callback)
    {
        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getChallengeResultDao().deleteAll();
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(null);

            }
        };

        BackgroundTask task = new BackgroundTask(backgroundCallback);
        task.execute();
    }

    public static void loadByRound(final int round, final AppDB.Callback callback)
    {
        final List result = new ArrayList();
        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {

                AppDB db = AppDB.getInstance();
                result.addAll(db.getChallengeResultDao().getByRound(round));
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(result);
            }
        };

        BackgroundTask task = new BackgroundTask(backgroundCallback);
        task.execute();
    }

    public static void saveAll(final List items, final AppDB.Callback callback)
    {
        final List result = new ArrayList();

        // Conversion happens on the calling thread, so a malformed map throws here before any
        // background work starts.
        List<StudentResult> results = new ArrayList<StudentResult>();

        for (Object itemObj : items)
        {
            Map itemMap = (Map) itemObj;
            StudentResult resultItem = new StudentResult();
            resultItem.fillFromMap(itemMap);

            results.add(resultItem);
        }

        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {

                AppDB db = AppDB.getInstance();
                // Filled on the background thread and read in onPostExecute, so the callback gets
                // whatever the DAO's insertAll returned.
                result.addAll(db.getChallengeResultDao().insertAll(results));
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(result);
            }
        };

        BackgroundTask task = new BackgroundTask(backgroundCallback);
        task.execute();
    }

    public Map getResultsMap() {
        // Parsed once and cached, so later changes to resultsJson are not seen by this object.
        // Parsing to the LinkedTreeMap class makes Gson return nested JSON objects as maps as
        // well.
        if (resultsMap == null) {
            Gson gson = new Gson();
            resultsMap = new LinkedTreeMap();
            resultsMap = gson.fromJson(resultsJson, resultsMap.getClass());
        }

        return resultsMap;
    }

    public void fillFromMap(Map dataMap)
    {
        // Numbers are parsed through Double so "3" and "3.0" both work, then truncated to int.
        round = Double.valueOf(dataMap.get("round").toString()).intValue();
        name = dataMap.get("name").toString();
        username = dataMap.get("username").toString();

        // Built from round and username, so round 2 with username "abc" gives "2-abc". This line
        // must come after round is set.
        key = this.round + "-" + username;

        platform = dataMap.get("platform").toString();
        country = dataMap.get("country").toString();
        state = dataMap.get("state").toString();
        school = dataMap.get("school").toString();
        resultsJson = dataMap.get("results").toString();

        totalScore = Double.valueOf(dataMap.get("total_score").toString());
        totalTime = Double.valueOf(dataMap.get("total_time").toString()).intValue();
    }

    public List getParticipantKeys()
    {
        List keys = new ArrayList();

        Set resultKeys = getResultsMap().keySet();
        for (Object key : resultKeys)
        {
            // Only the keys other than "__ALL__" are returned, in the order the map yields them.
            if (((String) key).equals("__ALL__"))
            {
                continue;
            }
            keys.add(key);
        }

        return keys;
    }
}
