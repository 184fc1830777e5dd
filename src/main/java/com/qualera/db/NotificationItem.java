package com.qualera.db;

import app.helpers.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of result_table: a finished exam session. The per-subject columns (subjects, scores,
 * marks, ...) hold comma-joined lists parallel to subjects; scoreByTopics holds JSON. Times are in
 * seconds, entryDate in seconds since the epoch.
 */
public class NotificationItem {

    public long id;

    public String contentName;

    public String examType;

    public double totalScore;

    public int totalTimeSpent;

    public int timeProvided;

    public double totalMark;

    public int totalAttempted;

    public int userId;

    public String examMode;

    public String subjects;

    public String scores;

    public String marks;

    public String timeSpents;

    public String numberQuestions;

    public String views;

    public String attempteds;

    public String correctlyAttempteds;

    public String gradableQuestions;

    public String scoreByTopics;

    public long entryDate;

    /**
     * The exam mode as the history list shows it, such as "Practice Mode".
     */
    public String getModeText()
    {
        return examMode + " Mode";
    }

    /**
     * Stores the record in the background; its new row id is written back into item.id.
     */
    public static void insert(final NotificationItem item)
    {
        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                List<NotificationItem> items = new ArrayList<>();
                items.add(item);
                List<Long> ids = AppDB.getInstance().getNotificationDao().insertAll(items);
                if (ids.get(0) > 0)
                    item.id = ids.get(0);
            }

            @Override
            public void onPostExecute() {
            }
        });
        task.execute();
    }

    /**
     * Removes the records with these ids in the background; the callback, if given, gets null.
     */
    public static void deleteItems(final List<Long> ids, final AppDB.Callback callback)
    {
        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getNotificationDao().deleteByIds(ids);
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(null);
            }
        });
        task.execute();
    }

    /**
     * Empties result_table in the background; the callback, if given, gets null.
     */
    public static void deleteAll(final AppDB.Callback callback)
    {
        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getNotificationDao().deleteAll();
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(null);
            }
        });
        task.execute();
    }
}
