package com.qualera.db;

import app.helpers.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of va_table: a message the user typed to the virtual assistant. sent turns true once
 * the message has gone to the server.
 */
public class Message {

    public long id;

    public String message;

    public boolean sent;

    /**
     * Seconds since the epoch.
     */
    public long entryDate;

    /**
     * Stores the text as a new, unsent message in the background; the callback, if given, gets
     * the list with the new row id.
     */
    public static void save(String text, final AppDB.Callback callback)
    {
        final Message item = new Message();
        item.message = text;
        item.sent = false;
        item.entryDate = System.currentTimeMillis() / 1000;

        final List ids = new ArrayList();
        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                List<Message> items = new ArrayList<>();
                items.add(item);
                ids.addAll(AppDB.getInstance().getMessageDao().insertAll(items));
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(ids);
            }
        });
        task.execute();
    }
}
