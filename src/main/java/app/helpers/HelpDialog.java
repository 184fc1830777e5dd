/*
 * Shows the test screen's help as a dialog with one Close button; show builds the fixed text and
 * displays it over the given activity, and nothing is kept between calls, so each call opens a new
 * dialog.
 */
package app.helpers;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * How the test screen is used, shown from its help picture.
 */
public class HelpDialog {

    public void show(Activity activity) {
        String text = "Read the question, then pick an option or type your answer; it is saved as you go.\n\n"
                + "Previous and Next move between questions. The counter shows how many you have answered "
                + "and opens the list of all questions: tap one to go to it.\n\n"
                + "The bar at the top shows the time left; when it runs out the test is submitted for you.\n\n"
                + "Submit ends the test and shows your result.";
        // Close gets a null listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("How to take this test")
                .setMessage(text)
                .setPositiveButton("Close", null)
                .show();
    }
}
