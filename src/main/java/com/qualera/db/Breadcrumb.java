/*
 * Navigation trail record with up to six path levels, a raw ">"-separated path and a timestamp in
 * seconds. Static helpers run bookmark DAO deletes and inserts on a BackgroundTask and report
 * through AppDB.Callback in onPostExecute. Instance methods fill missing levels from rawPath,
 * format the time, build a hash key and render a path string.
 */
package com.qualera.db;

import app.helpers.BackgroundTask;
import app.helpers.HashUtils;
import app.helpers.MathUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Breadcrumb {

    public long id;

    public long timestamp;

    public String level1;

    public String level2;

    public String level3;

    public String level4;

    public String level5;

    public String level6;

    public String rawPath;

    public static void deleteAll(final AppDB.Callback callback)
    {
        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getBookmarkDao().deleteAll();
            }

            // Runs after doInBackground completes, and the callback receives null.
            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(null);
            }
        };

        BackgroundTask task = new BackgroundTask(backgroundCallback);
        task.execute();
    }

    public static void deleteByIds(final List items, final AppDB.Callback callback)
    {
        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {

                AppDB db = AppDB.getInstance();
                db.getBookmarkDao().deleteByIds(items);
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

    /**
     * Wraps the single item in a list and delegates to insertAll.
     */
    public static void insertOne(final Breadcrumb item, final AppDB.Callback callback)
    {
        List itemList = new ArrayList();
        itemList.add(item);

        insertAll(itemList, callback);
    }

    public static void insertAll(final List items, final AppDB.Callback callback)
    {
        // Filled on the background thread and read in onPostExecute, so the callback gets whatever
        // the DAO's insertAll returned.
        final List result = new ArrayList();
        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {

                AppDB db = AppDB.getInstance();
                result.addAll(db.getBookmarkDao().insertAll(items));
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

    // Fills level5/level6 from rawPath when level5 is empty or repeats level4
    public void parsePath()
    {
        String current = level5;
        // level5 must be non-null, or equals throws NullPointerException.
        boolean parse = current.equals(level4) || current.length() == 0;

        if (parse)
        {
            if (rawPath.contains(">"))
            {
                // rawPath needs at least three ">" parts here, or parts[2] throws. For
                // "a>b>c>d>e", level5 becomes "c" and the parts "d" and "e" go to MathUtil.join
                // with a backslash separator to form level6. With exactly three parts, level6 is
                // left unchanged.
                String[] parts = rawPath.split(">");
                level5 = parts[2];
                if (parts.length > 3)
                {
                    level6 = MathUtil.join(Arrays.copyOfRange(parts, 3, parts.length), "\\");
                }
            }
        }
    }

    public String formatTime()
    {
        // timestamp is in seconds, hence the factor of 1000, and the result uses the device's
        // default time zone.
        Timestamp ts = new Timestamp(timestamp * 1000);
        Date date = new Date(ts.getTime());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        return sdf.format(date);
    }

    public String hashKey()
    {
        // The fields are joined without separators and null ones become "null", so different
        // splits of the same text produce the same hash.
        return HashUtils.hash(level2 + level3 + level4 + level5 + rawPath);
    }

    public String toPathString()
    {
        // level1 is left out, and null levels print as "null".
        return String.format("%s > %s > %s > %s > %s", level2, level3, level4, level5, level6);
    }
}
