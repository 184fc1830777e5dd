/*
 * Handles clicks on a correction button. It asks the owning page's controller to load the stored
 * record for the current material, and passes the result, cast to ExamSession, to the page's
 * showCorrection.
 */
package app.lecture;

import android.view.View;

import app.exam.ExamSession;

class ShowCorrectionListener implements View.OnClickListener {
    final TestInfoPage owner;

    ShowCorrectionListener(TestInfoPage owner) {
        this.owner = owner;
    }

    private void showCorrectionFor(ExamSession result) {
        this.owner.showCorrection(result);
    }

    @Override
    public void onClick(View v) {
        this.owner.host.getController().loadRecord(this.owner.host.getController().getMaterial().getValue(),
                result -> showCorrectionFor((ExamSession) result));
    }
}
