/*
 * Shows a lecture PDF for the study host and keeps the current PageProgress page number in step
 * with the viewer. setMaterial fetches the file through a BackgroundTask and opens it in loadFile
 * when the task completes, either resuming at the saved page or recording page 1 on a first open.
 * createView must have built pdfViewer before that load completes, because loadFile and the
 * page-change listener both use it. Every page change stores the 1-based page number and the
 * highest page reached, saves the stats and reports a percentage to the host.
 */
package app.lecture;

import android.view.LayoutInflater;
import android.view.View;

import app.exam.LectureFile;
import app.helpers.BackgroundTask;
import com.zenvotro.nicev.NicePdfViewer;
import com.gallatec.qualera.R;

import java.io.File;

public class PdfPageView extends TutorView {
    LectureFile currentDocument;
    NicePdfViewer pdfViewer;

    public PdfPageView(StudyHost host) {
        super(host);
    }

    private void loadFile(File file) {
        if (file != null) {
                pdfViewer.loadFile(file.getAbsolutePath());
                PageProgress stats = host.getController().getCurrentStats();
                int pageNumbe = stats.pageNumber;
                // A pageNumber of 0 is the PageProgress default, meaning no position was saved; a
                // saved value of 1 falls through both branches.
                if (pageNumbe == 0) {
                    stats.pageNumber = 1;
                    stats.pageViewCount = Math.max(stats.pageViewCount,stats.pageNumber);
                    host.getController().updateStats(stats);

                    // Integer percentage: page 1 of 20 gives 1*100/20 = 5.
                    host.updateProgress(stats.pageNumber*100/pdfViewer.getPageCount());
                } else if (pageNumbe > 1) {
                    // The stored number is 1-based and showPage takes an index, so a saved page 7
                    // opens index 6.
                    pdfViewer.showPage(pageNumbe - 1);
                }
            }
        }

        @Override
        public View createView () {
            pdfViewer = (NicePdfViewer) LayoutInflater.from(host.getContext()).inflate(R.layout.pdf24,null);
            pdfViewer.setOnPageChangedEvent(new Runnable() {
                @Override
                public void run() {
                    // The stored pageNumber is the 0-based page index plus one, which is what the
                    // restore in loadFile subtracts.
                    int number = pdfViewer.getCurrentPage() + 1;
                    // Example: index 9 of a 20-page file gives number 10 and progress 10*100/20 =
                    // 50.
                    int progress = number*100/pdfViewer.getPageCount();
                    PageProgress stats = host.getController().getCurrentStats();
                    stats.pageNumber = number;
                    stats.pageViewCount = Math.max(stats.pageViewCount,stats.pageNumber);
                    host.getController().updateStats(stats);
                    host.updateProgress(progress);
                }
            });
            return pdfViewer;
        }

        @Override
        public void release () {
            pdfViewer.close();
        }

        @Override
        public void setMaterial (LectureFile material){
            currentDocument = material;
            // A one-element array lets the anonymous callbacks share the file: doInBackground
            // fills it and onPostExecute reads it, and loadFile skips a null result.
            File[] result = new File[1];

            new BackgroundTask(new BackgroundTask.TaskCallback() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute() {
                    loadFile(result[0]);
                }

                @Override
                public void doInBackground() {
                    result[0] = material.getFile();
                }
            }).execute();
        }
    }
