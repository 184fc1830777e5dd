package com.qualera.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.helpers.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's registration and account details, kept as the one row of settings_table. The
 * instance is read from the database on first use and shared; edits stay in memory until save.
 */
public class AppSettings {

    private static AppSettings instance;

    public long id;

    public String name = "";

    public String email = "";

    public String phoneNumber = "";

    public String country = "";

    public String state = "";

    public String schoolName = "";

    /**
     * Comma-joined subject names.
     */
    public String subjectCombination = "";

    public String jambRegNo = "";

    /**
     * File name of the profile photo in the app's files folder; empty when none was saved.
     */
    public String photoPath = "";

    /**
     * The name the server knows the user by.
     */
    public String username = "";

    public int userId;

    /**
     * Username of the teacher whose class the user follows; empty outside teacher mode.
     */
    public String teacher = "";

    public boolean activated;

    public boolean restricted;

    /**
     * The shared settings: the stored row, or new empty settings before the first save.
     */
    public static synchronized AppSettings getInstance()
    {
        if (instance == null) {
            instance = AppDB.getInstance().getAppSettingsDao().getFirst();
            if (instance == null)
                instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Writes the settings over their stored row (or as the first row) in the background; the
     * callback, if given, gets the row id.
     */
    public static void save(final AppSettings settings, final AppDB.Callback callback)
    {
        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                settings.id = AppDB.getInstance().getAppSettingsDao().insert(settings);
            }

            @Override
            public void onPostExecute() {
                if (callback != null)
                    callback.onResult(settings.id);
            }
        });
        task.execute();
    }

    public String getUserName()
    {
        return name;
    }

    public boolean hasName()
    {
        return !isEmpty(name);
    }

    /**
     * True once the name has been saved to the database, not only typed in.
     */
    public boolean hasSavedName()
    {
        return id > 0 && hasName();
    }

    public boolean hasEmail()
    {
        return !isEmpty(email);
    }

    public boolean hasPhone()
    {
        return !isEmpty(phoneNumber);
    }

    public boolean hasCountry()
    {
        return !isEmpty(country);
    }

    public boolean hasState()
    {
        return !isEmpty(state);
    }

    public boolean hasSchoolName()
    {
        return !isEmpty(schoolName);
    }

    public boolean hasJambRegNo()
    {
        return !isEmpty(jambRegNo);
    }

    public boolean hasAvatar()
    {
        return !isEmpty(photoPath);
    }

    /**
     * The user is known by a name and an email address, the fields the registration form
     * validates before storing them.
     */
    public boolean isRegistered()
    {
        return hasName() && hasEmail();
    }

    public boolean isTeacherMode()
    {
        return !isEmpty(teacher);
    }

    public boolean isActivated()
    {
        return activated;
    }

    public boolean isRestricted()
    {
        return restricted;
    }

    public List<String> getSubjectCombinationList()
    {
        if (isEmpty(subjectCombination))
            return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(subjectCombination.split(",")));
    }

    /**
     * The saved profile photo, or null when there is none or it cannot be read.
     */
    public Bitmap loadPhoto(Context context)
    {
        if (!hasAvatar())
            return null;
        File file = new File(context.getFilesDir(), photoPath);
        if (!file.exists())
            return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private static boolean isEmpty(String text)
    {
        return text == null || text.trim().length() == 0;
    }
}
