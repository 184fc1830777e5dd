/*
 * Per-file learning progress row keyed by the lecture file key, holding correct, wrong and skipped
 * counts, attempts, the last answer, a score and timestamps. syncProgress pairs each LectureFile
 * with its stored row and creates any row that is missing. computeAverages sums progress per
 * module and divides the score by the module's file count. Both run on a BackgroundTask and pass a
 * map to their callback, while updateOne and updateAll write changed rows back and then run a
 * Runnable.
 */
package com.qualera.db;

import app.exam.LectureFile;
import app.helpers.BackgroundTask;
import app.helpers.Clock;
import app.lecture.ModuleStats;
import app.callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Progress {

    public long id;

    public String ownerId;

    public String key;

    public String title;

    public int correct;

    public int wrong;

    public int skipped;

    public int attempts;

    public String lastAnswer;

    public int score;

    public long createdTime;

    public long updatedTime;

    public Progress()
    {
        correct = 0;
        wrong = 0;
        skipped = 0;
        attempts = 0;
        lastAnswer = "";
        score = 0;
        createdTime = 0;
        updatedTime = 0;
    }

    public static void syncProgress(final List files, final AppDB.Callback callback)
    {
        // Keyed by the LectureFile object itself, and holds an existing or newly inserted Progress
        // for every file in the input list.
        final Map progressMap = new HashMap();

        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {

                AppDB db = AppDB.getInstance();

                List keys = new ArrayList();
                for (Object objFile : files)
                {
                    LectureFile oneFile = (LectureFile) objFile;
                    keys.add(oneFile.getKey());
                }

                // One batch lookup by key; the lookup map built below then resolves each file
                // without further queries.
                List progressList = db.getProgressDao().getByCodes(keys);
                Progress progress = null;

                Map searchMap = new HashMap();
                for (Object objProgress : progressList)
                {
                    progress = (Progress) objProgress;
                    searchMap.put(progress.key, progress);
                }

                for (Object objFile : files)
                {
                    LectureFile lectureFile = (LectureFile) objFile;

                    String key = lectureFile.getKey();
                    if (searchMap.containsKey(key))
                    {
                        progress = (Progress) searchMap.get(key);
                        progressMap.put(lectureFile, progress);
                    }
                    else
                    {
                        // New rows start with zero counts and with created and updated times set.
                        // They are inserted one at a time so each gets its database id before
                        // being returned.
                        progress = new Progress();
                        progress.ownerId = lectureFile.getOwner().id;
                        progress.key = key;
                        progress.title = lectureFile.title;
                        progress.createdTime = Clock.now();
                        progress.updatedTime = Clock.now();

                        progress.id = db.getProgressDao().insert(progress);
                        progressMap.put(lectureFile, progress);
                    }
                }
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(progressMap);
            }
        };

        BackgroundTask task = new BackgroundTask(backgroundCallback);
        task.execute();
    }

    public static void computeAverages(final Map modulesMap, final ResultCallback callback)
    {
        final Map statsMap = new HashMap();

        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {

                // Maps each file key to its module code; if one key appears in two modules, the
                // module visited last wins.
                Map moduleKeys = new HashMap();
                ModuleStats stats = null;

                for (Object objCode : modulesMap.keySet())
                {
                    String moduleCode = (String) objCode;
                    for (Object objFile : (List) (modulesMap.get(moduleCode)))
                    {
                        LectureFile lectureFile = (LectureFile) objFile;
                        moduleKeys.put(lectureFile.getKey(), moduleCode);
                    }

                    stats = new ModuleStats();
                    stats.moduleCode = moduleCode;
                    // count is the number of files in the module, not the number of progress rows
                    // found, so files never practised pull the average down.
                    stats.count = ((List) (modulesMap.get(moduleCode))).size();

                    statsMap.put(moduleCode, stats);
                }

                AppDB db = AppDB.getInstance();
                // Reads every progress row and skips those whose key belongs to none of the
                // requested modules.
                List progressList = db.getProgressDao().getAll();
                String key = "";

                for (Object objProgress : progressList)
                {
                    Progress progress = (Progress) objProgress;
                    key = progress.key;

                    if (!moduleKeys.containsKey(key))
                    {
                        continue;
                    }

                    stats = (ModuleStats) statsMap.get(moduleKeys.get(key));
                    stats.averageScore += progress.score;
                    stats.correct += progress.correct;
                    stats.wrong += progress.wrong;
                }

                for (Object objStats : statsMap.values())
                {
                    stats = (ModuleStats) objStats;
                    if (stats.count == 0)
                    {
                        continue;
                    }

                    // Example: a module with 4 files whose rows score 80 and 60 sums to 140, and
                    // 140 / 4 gives 35. Modules with an empty file list are skipped to avoid
                    // dividing by zero, and correct and wrong stay as plain totals.
                    stats.averageScore /= stats.count;
                }
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(statsMap);
            }
        };

        BackgroundTask task = new BackgroundTask(backgroundCallback);
        task.execute();
    }

    /**
     * Wraps the single progress in a list and delegates to updateAll.
     */
    public static void updateOne(final Progress progress, final Runnable onDone)
    {
        List itemList = new ArrayList();
        itemList.add(progress);

        updateAll(itemList, onDone);
    }

    /**
     * Takes a Runnable instead of AppDB.Callback because there is no result to return; onDone runs
     * after the update completes.
     */
    public static void updateAll(final List items, final Runnable onDone)
    {
        new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getProgressDao().updateAll(items);
            }

            @Override
            public void onPostExecute() {
                if (onDone != null)
                    onDone.run();
            }
        }).execute();
    }
}
