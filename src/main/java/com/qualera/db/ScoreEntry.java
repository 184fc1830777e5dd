package com.qualera.db;

import app.helpers.BackgroundTask;

/**
 * One row of score_table: the latest score of one subject (or "__ALL__") for one test type (tag).
 * percent is a fraction from 0 to 1; time is in seconds.
 */
public class ScoreEntry {

    public long id;

    public String tag;

    public String subject;

    public double score;

    public double percent;

    public int time;

    /**
     * Seconds since the epoch of the last write.
     */
    public long updateDate;

    /**
     * Stores the entry in the background. A row with the same tag and subject is overwritten, so
     * the table keeps one, the latest, score per tag and subject.
     */
    public static void insert(final ScoreEntry entry)
    {
        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                AppDB db = AppDB.getInstance();
                entry.updateDate = System.currentTimeMillis() / 1000;
                ScoreEntry found = db.getScoreDao().findByTagAndSubject(entry.tag, entry.subject);
                if (found == null) {
                    entry.id = db.getScoreDao().insert(entry);
                } else {
                    entry.id = found.id;
                    db.getScoreDao().update(entry);
                }
            }

            @Override
            public void onPostExecute() {
            }
        });
        task.execute();
    }
}
