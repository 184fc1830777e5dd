/*
 * Notice record with a title, body, category, optional action JSON, deadline and entry dates in
 * seconds, and a read flag. fromMap builds one from a parsed map. Static save, update and clear
 * helpers run lecture-repository DAO calls on a BackgroundTask and report through AppDB.Callback.
 * Actions are kept as a JSON list in actionJson: parseActions turns it into ActionItem objects
 * indexed by position, and updateAction replaces one of them, writes the list back and saves the
 * notice.
 */
package com.qualera.db;

import app.home.ActionItem;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.BackgroundTask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Notice {

    public long id;

    public String hash;

    public String category;

    public String title;

    public String body;

    public String actionJson;

    public long deadlineDate;

    public long entryDate;

    public boolean read;

    public Notice()
    {
        actionJson = "";
        read = false;
        deadlineDate = 0;
    }

    /**
     * hash, title, body and category are required keys, and a missing one throws
     * NullPointerException.
     */
    public static Notice fromMap(Map dataMap)
    {
        Notice notice = new Notice();
        notice.hash = dataMap.get("hash").toString();
        notice.title = AppConfig.normalize(dataMap.get("title").toString());
        notice.body = AppConfig.normalize(dataMap.get("body").toString());
        notice.category = dataMap.get("category").toString();
        notice.actionJson = dataMap.containsKey("action") ? dataMap.get("action").toString() : "";
        // Dates must arrive as Double, which is what Gson produces for JSON numbers; other number
        // types throw ClassCastException. A missing entry_date becomes the current time in
        // seconds.
        notice.deadlineDate = dataMap.containsKey("deadline_date") ? ((Double) dataMap.get("deadline_date")).longValue() : 0;
        notice.read = false;
        notice.entryDate = dataMap.containsKey("entry_date") ? ((Double) dataMap.get("entry_date")).longValue() : System.currentTimeMillis() / 1000;

        return notice;
    }

    public static void clearAll(final AppDB.Callback callback)
    {
        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(null);
            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getLectureRepository().clearAll();
            }
        };

        BackgroundTask task = new BackgroundTask(backgroundCallback);
        task.execute();
    }

    public static void saveOne(Notice notice, final AppDB.Callback callback)
    {
        List itemList = new ArrayList();
        itemList.add(notice);

        saveAll(itemList, callback);
    }

    /**
     * Entry dates are filled on the calling thread before the insert, so the caller's Notice
     * objects are changed: any entryDate of 0 or below becomes the current time in seconds.
     */
    public static void saveAll(final List notices, final AppDB.Callback callback)
    {
        final List saved = new ArrayList();

        for (Object input : notices)
        {
            Notice item = (Notice) input;

            if (item.entryDate < 1)
            {
                item.entryDate = System.currentTimeMillis() / 1000;
            }
        }

        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {

                AppDB db = AppDB.getInstance();
                // Collected here for onPostExecute, so the callback receives whatever insertAll
                // returns.
                saved.addAll(db.getLectureRepository().insertAll(notices));
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(saved);
            }
        };

        BackgroundTask task = new BackgroundTask(backgroundCallback);
        task.execute();
    }

    public static void updateOne(Notice notice, final AppDB.Callback callback)
    {
        List itemList = new ArrayList();
        itemList.add(notice);

        updateAll(itemList, callback);
    }

    public static void updateAll(final List items, final AppDB.Callback callback)
    {
        BackgroundTask.TaskCallback backgroundCallback = new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                AppDB.getInstance().getLectureRepository().updateAll(items);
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

    public String formatEntryDate()
    {
        return ArrayUtil.formatDate(entryDate);
    }

    public List parseActions()
    {
        List actions = new ArrayList();

        // An empty actionJson yields an empty list without any parsing.
        if (!hasActions())
        {
            return actions;
        }

        try {
            List actionItems = new ArrayList();
            Gson gson = new Gson();
            // Parsing to the ArrayList class makes Gson return each JSON object as a Map, which
            // the loop below relies on.
            actionItems = gson.fromJson(actionJson, actionItems.getClass());

            ActionItem actionItem = null;

            int counter = 0;
            for (Object objItem : actionItems)
            {
                Map dataMap = (Map) objItem;
                // The counter becomes the action's index, so indexes follow list order: 0, 1, 2
                // and so on.
                actionItem = new ActionItem(counter, this, dataMap);
                actions.add(actionItem);
                counter++;
            }
        }
        catch (Exception ex) {}

        return actions;
    }

    public boolean hasActions()
    {
        return !ArrayUtil.isEmpty(actionJson);
    }

    public void updateAction(ActionItem item)
    {
        // Matching is by index. If parsing yields no actions, the loop writes nothing and
        // actionJson becomes "[]".
        List actions = parseActions();
        List updatedList = new ArrayList();

        for (Object objAction : actions)
        {
            ActionItem action = (ActionItem) objAction;

            if (item.getIndex() == action.getIndex())
            {
                updatedList.add(item.toMap());
            }
            else
            {
                updatedList.add(action.toMap());
            }
        }

        Gson gson = new Gson();
        actionJson = gson.toJson(updatedList);

        // Saved in the background with no callback, so the caller is not told when the save
        // finishes.
        Notice.updateOne(this, null);
    }
}
