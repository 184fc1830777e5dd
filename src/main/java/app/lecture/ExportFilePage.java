/*
 * Lets the user save the bytes of the current lecture file to a location they pick. createView
 * inflates the layout, wires the export button to requestSaveLocation, and registers onSaveResult
 * with the host under the same request code that requestSaveLocation uses to open a
 * create-document picker. The chosen Uri reaches copyToUri, which streams the file into it and
 * then marks fileSaved in the controller's stats. setMaterial writes to the labels and stores the
 * file that the export later reads, so it needs createView to have run first.
 */
package app.lecture;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zenvotro.nicev.NiceRoundLabel;
import com.zenvotro.nicev.RoundButton;

import app.exam.LectureFile;
import com.gallatec.qualera.R;

import java.io.InputStream;
import java.io.OutputStream;

public class ExportFilePage extends TutorView {

    /**
     * 构造 ExportFilePage 视图。
     */
    public ExportFilePage(StudyHost host) {
        super(host);
    }

    @Override
    public void release() {
    }

    LectureFile file;

    RoundButton exportButton;
    NiceRoundLabel extensionLabel, sizeLabel;

    /**
     * Copies in 1024-byte chunks until read returns -1. Any exception, including one from a null
     * Uri or a failed open, only shows a toast and leaves fileSaved unset.
     */
    private void copyToUri(Uri uri) {
        try {
            InputStream inputStream = file.openStream();
            OutputStream outputStream = host.getActivity().getContentResolver().openOutputStream(uri);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // Reached only when every read and write finished without throwing, so the stored
            // flag marks a completed copy.
            PageProgress stats = host.getController().getCurrentStats();
            stats.fileSaved = true;
            host.getController().updateStats(stats);

        } catch (Exception e) {
            Toast.makeText(host.getActivity(), "File could not be saved.", Toast.LENGTH_LONG).show();
        }
    }

    private void requestSaveLocation() {
        // Spaces become underscores and FileExtension is appended with nothing in between, so
        // "Week 1 Notes" becomes "Week_1_Notes" followed by the extension.
        String fileName = file.title.replace(" ", "_") + file.attribute.FileExtension;

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A generic binary type, so the picker does not restrict the kind of file being created.
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        // Request code 83 must match the code passed to host.openItem in createView, or the result
        // never reaches onSaveResult.
        host.getActivity().startActivityForResult(intent, 83);
    }

    private void onSaveResult(Intent data) {
        Uri uri = data.getData();
        copyToUri(uri);
    }

    @Override
    public View createView() {
        View root = LayoutInflater.from(host.getContext()).inflate(R.layout.view_export_file, null);

        exportButton = root.findViewById(R.id.export);
        extensionLabel = root.findViewById(R.id.file_extension);
        sizeLabel = root.findViewById(R.id.file_size);

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestSaveLocation();
            }
        });

        // The host hands back the result data, which is cast to Intent; onSaveResult then takes
        // its Uri.
        host.openItem(data -> onSaveResult((Intent) data), 83);

        return root;
    }

    @Override
    public void setMaterial(LectureFile file) {
        this.file = file;

        // The surrounding spaces pad the text inside the rounded label.
        extensionLabel.setText("   File Extension: " + file.attribute.FileExtension + "   ");
        long size = file.attribute.FileSize;
        String string = "" + size;
        String unit = "B";

        // Worked values: 1500000 is shown as 1500000 / 1048576 = "1.43MB", 2048 as "2.0KB", and
        // 1024 as "1024B" because the test is strictly greater. A value such as 1000001 shows as
        // "0.95MB".
        if (size > 1000000) {
            string = String.format("%.2f", size / Math.pow(2, 20));
            unit = "MB";
        } else if (size > 1024) {
            string = String.format("%.1f", size / Math.pow(2, 10));
            unit = "KB";
        }

        sizeLabel.setText("   File Size: " + string + unit);
        // Full progress is reported as soon as the file details are shown.
        host.updateProgress(100);
    }
}
