/*
 * Holds one tutor chat message and offers static helpers that run TutorChatDao calls through
 * BackgroundTask, reporting back through a Runnable or a ResultCallback. Each helper gets the DAO
 * from AppDB.getInstance(), performs the database call in doInBackground, and invokes its
 * callback, if non-null, in onPostExecute.
 */
package app.dao;

import com.qualera.db.AppDB;

import app.callbacks.ResultCallback;
import app.helpers.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class TutorChat {
  
  /**
   * 0 means not yet stored; the insert SQL turns 0 into NULL so SQLite assigns an id.
   */
  public long id;
  public String threadCode;
  public String materialCode;
  public String message;
  /**
   * Stored as 1 or 0 in the is_tutor column.
   */
  public boolean isTutor = false;
  public long entryDate = 0; // timestamp
  
  // save
  public static void saveAll(final List<TutorChat> data, Runnable onDone) {
    // Messages whose id clashes with an existing row are skipped by the insert's OR IGNORE; onDone
    // still runs.
    new BackgroundTask(new BackgroundTask.TaskCallback() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void doInBackground() {
          AppDB.getInstance().getTutorChatDao().insertAll(data);
        }

        @Override
        public void onPostExecute() {
          if (onDone != null) onDone.run();
        }
      }).execute();
  }
  
  // clear
  public static void clearThread(final String code, Runnable onDone) {
    new BackgroundTask(new BackgroundTask.TaskCallback() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void doInBackground() {
          AppDB.getInstance().getTutorChatDao().deleteByThread(code);
        }

        @Override
        public void onPostExecute() {
          if (onDone != null) onDone.run();
        }
      }).execute();
  }
  
  // load
  public static void loadRecent(final String code, final ResultCallback callback) {
    // Filled during the background step and read in onPostExecute; the callback gets an empty list
    // when the thread has no messages.
    final List<TutorChat> data = new ArrayList<>();
    new BackgroundTask(new BackgroundTask.TaskCallback() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void doInBackground() {
          List<TutorChat> tems = AppDB.getInstance().getTutorChatDao().getByThread(code);
          // 500 max
          int limit = 500;
          int size = tems.size();
          // Keeps the last 500 in query order: with 620 messages, subList(120, 620) drops the
          // first 120. addAll then copies the view into data.
          if (size > limit) tems = tems.subList(size - limit, size);
          data.addAll(tems);
        }

        @Override
        public void onPostExecute() {
          if (callback != null) callback.onResult(data);
        }
      }).execute();
  }
}
