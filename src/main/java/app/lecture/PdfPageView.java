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
        // A null file loads nothing and leaves stats untouched.
        if (file != null) {
                pdfViewer.n(file.getAbsolutePath());
                PageProgress stats = host.getController().getCurrentStats();
                int pageNumbe = stats.pageNumber;
                // A stored 0 means no page was recorded, so page 1 is recorded and progress
                // reported.
                if (pageNumbe == 0) {
                    stats.pageNumber = 1;
                    host.getController().updateStats(stats);
                    stats.pageViewCount = Math.max(stats.pageViewCount,stats.pageNumber);

                    host.updateProgress(stats.pageNumber*100/pdfViewer.h());
                } else if (pageNumbe > 1) {
                    pdfViewer.k(Math.max(0, pageNumbe - 2));
                }
            }
        }

        @Override
        public View getView () {
            pdfViewer = (NicePdfViewer) LayoutInflater.from(host.getContext()).inflate(R.layout.pdf24,null);
            pdfViewer.setOnPageChangedEvent(new Runnable() {
                @Override
                public void run() {
                    // The stored pageNumber is g() plus one, which is what the restore in loadFile
                    // subtracts from.
                    int number = pdfViewer.g() + 1;
                    int progress = number*100/pdfViewer.h();
                    PageProgress stats = host.getController().getCurrentStats();
                    stats.pageNumber = number;
                    // pageViewCount only grows, so paging backwards keeps the furthest page
                    // reached.
                    stats.pageViewCount = Math.max(stats.pageViewCount,stats.pageNumber);
                    host.getController().updateStats(stats);
                    host.updateProgress(progress);
                }
            });
            return pdfViewer;
        }

        @Override
        public void release () {
            pdfViewer.b();
        }

        @Override
        public void setMaterial (LectureFile material){
            currentDocument = material;
            // The file is passed from onBackground to onComplete through this array because an
            // anonymous class can only capture effectively final locals.
            File[] result = new File[1];

            new BackgroundTask(new BackgroundTask.TaskCallback() {
                @Override
                public void onPrepare() {

                }

                @Override
                public void onComplete() {
                    loadFile(result[0]);
                }

                @Override
                public void onBackground() {
                    result[0] = material.getFile();
                }
            }).execute();
        }
    }
