package com.qualera.db;

import app.helpers.BackgroundTask;

/**
 * One row of usage_table: how often a screen or an action (its key) was used, and when last.
 */
public class DataSync {

    public long id;

    public String key;

    public int count;

    /**
     * Seconds since the epoch of the latest use.
     */
    public long lastDate;

    /**
     * Counts one use of the key in the background: the first use creates its row, every later
     * one adds to count and moves lastDate on.
     */
    public static void recordUse(final String key)
    {
        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                DataSync item = db.getUsageDao().findByKey(key);
                long now = System.currentTimeMillis() / 1000;
                if (item == null) {
                    item = new DataSync();
                    item.key = key;
                    item.count = 1;
                    item.lastDate = now;
                    db.getUsageDao().insert(item);
                } else {
                    item.count++;
                    item.lastDate = now;
                    db.getUsageDao().update(item);
                }
            }

            @Override
            public void onPostExecute() {
            }
        });
        task.execute();
    }

    /**
     * Counts one use of a notice action, under the key "action_" plus its id.
     */
    public static void recordAction(String actionId)
    {
        recordUse("action_" + actionId);
    }
}
