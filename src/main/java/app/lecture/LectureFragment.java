/*
 * Shows one lecture file at a time in a shared container, choosing a viewer by file kind and
 * access, with previous/next buttons, a bottom-sheet list of lectures and the tutor chat. It
 * relies on a StudyHost activity, taken in onAttach, whose controller supplies the files, the
 * current file, tracking and record storage. Navigation requests go to host.openNote, and the
 * public showCurrentLecture redraws the title, buttons and viewer for the controller's current
 * file. Tracking pauses while the fragment is paused or the lecture sheet is open.
 */
package app.lecture;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.ChatButton;
import com.zenvotro.nicev.NiceRoundLabel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.callbacks.ResultCallback;
import app.exam.FileSource;
import app.exam.LectureFile;
import app.helpers.AppConfig;
import com.gallatec.qualera.R;

import java.util.List;

public class LectureFragment extends Fragment {
    // Parent owner
    StudyHost host;
    LinearLayout viewerContainer;
    private TutorView currentViewer = null;
    private NiceRoundLabel lectureTitle;
    private View navPrev, navNext,listButton;

    public static String materialKey="lc_mat";
    private ChatButton chatButton;
    BottomSheetDialog sheetDialog=null;
    /**
     * Created in onCreateView and read by ChatButtonListener.
     */
    ChatView chatView=null;
    private RecyclerView listView;


    /**
     * Built once per view in onCreateView; the sheet view is then reused by every bottom sheet,
     * and a tapped row goes to selectLecture.
     */
    private void setupLectureList(){
        sheetView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_item_lecture_list, null,false);
        // Find the RecyclerView inside the XML
        listView = sheetView.findViewById(R.id.linksRecyclerView);

        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        PathListAdapter adapter = new PathListAdapter(host.getController(), o -> selectLecture((LectureFile) o));
        sheetView.setBackgroundColor(requireContext().getResources().getColor(R.color.grey_bg_extended));
        listView.setAdapter(adapter);
    }

    private View sheetView;

    /**
     * The sheet view may still sit in the previous sheet's container, and a view that has a parent
     * cannot be added again, so it is removed first.
     */
    private void detachSheetView(){
        if(sheetView.getParent() != null){
            ((ViewGroup)sheetView.getParent()).removeView(sheetView);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each button's space in the bar while hiding the arrow at
     * either end.
     */
    private void updateNavButtons(){
        // Check if this is the last page
        LectureFile item = host.getController().getFileSource().current();
        LectureController controller = host.getController();
        navPrev.setVisibility(controller.isFirst()?View.INVISIBLE:View.VISIBLE);
        navNext.setVisibility(controller.isLast()?View.INVISIBLE:View.VISIBLE);
    }

    /**
     * A new sheet is created on each open. Tracking pauses while it shows and resumes in the
     * dismiss listener, which also clears sheetDialog. After showing, the list is refreshed and
     * scrolled to the index of the current file's group in the controller's group keys.
     */
    private void showLectureSheet(){
        // Initialize Dialog
        sheetDialog = new BottomSheetDialog(requireActivity());
        detachSheetView();
        sheetDialog.setContentView(sheetView);
        // Configure BottomSheet Behavior
        sheetDialog.setCancelable(true);
        sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                sheetDialog = null;
                host.getController().resumeTracking();
            }
        });

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(
                sheetDialog.findViewById(R.id.design_bottom_sheet)
        );
        // Opens fully expanded and cannot be dragged to hidden; tapping outside still cancels it.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setHideable(false);
        // Pause tracking
        host.getController().pauseTracking();
        sheetDialog.show();
        int index=host.getController().getGroupKeys().indexOf(host.getController().getFileSource().current().group);
        listView.getAdapter().notifyDataSetChanged();
        listView.getLayoutManager().scrollToPosition(index);
    }
    /**
     * Opens the chosen file, then closes the sheet; dismissal runs the listener that resumes
     * tracking.
     */
    private void selectLecture(LectureFile file){
        // Open the selected lecture
        host.openNote(file);
        if(sheetDialog!=null) {
            sheetDialog.dismiss();
            sheetDialog=null;
        }
    }

    private void onListClicked(View view){
        showLectureSheet();
    }

    /**
     * Passes the chat's latest exchange to the controller's submitRecords.
     */
    private void updateLectures(List<String> lectures){
        host.getController().submitRecords(lectures,"",null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_lecture, container, false);
        viewerContainer = view.findViewById(R.id.fragmentContainer);
        lectureTitle = view.findViewById(R.id.studyBar);
        navPrev = view.findViewById(R.id.btnPrevious);
        navNext = view.findViewById(R.id.btnNext);
        listButton=view.findViewById(R.id.listButton);

        navNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextLecture();
            }
        });

        navPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousLecture();
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLectureSheet();
            }
        });

        lectureTitle.setOnClickListener(this::onListClicked);

        // The reply callback hands each exchange to updateLectures, and after the thread is
        // cleared the controller is synced.
        chatView = new ChatView ((com.gallatec.qualera.BaseActivity)requireActivity(),
                 new ResultCallback<List>() {
                    @Override
                    public void onResult(List pendingList) {
                        updateLectures(pendingList);
                    }
                },
                 new Runnable() {
                    @Override

                    public void run() {
                        host.getController().sync(null);
                    }
                });
        // Register callbacks
        chatButton = view.findViewById(R.id.chatic);
        chatButton.setOnClickListener(new ChatButtonListener(this));

        // Every viewer is created once per view and swapped into the container by
        // showCurrentLecture.
        noteViewer =new TestInfoPage(host);
        pdfViewer =new PdfPageView(host);
        webViewer =new WebContentViewer(host);
        videoViewer=new VideoPanel(host);
        audioViewer=new AudioView(host);
        fileViewer=new ExportFilePage(host);
        unavailableViewer=new LockedView(host);
        setupLectureList();

        // Open the current lecture
        host.openNote(host.getController().getFileSource().current());
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Time tracking runs only while the fragment is resumed; onPause stops it.
        host.getController().resumeTracking();
    }

    @Override
    public void onPause() {
        super.onPause();
        host.getController().pauseTracking();
    }

    @Override
    public void onDestroyView() {
        // Releases the viewer currently shown before the view is destroyed.
        if(currentViewer != null) {
            currentViewer.release();
            currentViewer = null;
        }
        super.onDestroyView();
    }

    private TestInfoPage noteViewer;
    private PdfPageView pdfViewer;
    private ExportFilePage fileViewer;
    private VideoPanel videoViewer;
    private AudioView audioViewer;
    private LockedView unavailableViewer;

    WebContentViewer webViewer;

    // Show the current lecture with the viewer for its file type
    public void showCurrentLecture() {
        updateNavButtons();
        LectureFile file = host.getController().getFileSource().current();
       // The title shows the 1-based position and total, e.g. the third of ten files gives "3/10:
       // " before the file title.
       String materialTitle=

               (host.getController().getFiles().indexOf(file)+1) + "/"+
               host.getController().getFiles().size()
               +": ";
        lectureTitle.setText(materialTitle + file.title);

        LectureController attribute = host.getController();

        // Release the previous viewer
        if(currentViewer != null) {
            currentViewer.release();
            currentViewer = null;
        }

        // Order matters: tests always use the note viewer, and non-free files are locked for
        // non-premium users before any type check, so such a PDF shows the locked view; other
        // files pick by type, falling back to the file viewer.
        if(file.isTest()) {
            currentViewer = noteViewer;
        }
        else if(!AppConfig.isPremium() && !file.isFree()){
            currentViewer = unavailableViewer;
        }
        // Load PDF content
        else if(file.attribute.IsPDF()){
            currentViewer = pdfViewer;
        }
        // Audio files
        else if(file.attribute.IsAudio()){
            currentViewer = audioViewer;
        }
        // Video files
        else if(file.attribute.IsVideo()){
            currentViewer = videoViewer;
        }
        // Images & Text
        else if(file.attribute.IsHTML() || file.attribute.IsImage() || file.attribute.IsText())
            currentViewer = webViewer;
        // Any other file type
        else currentViewer = fileViewer;

        // The container is emptied before the new viewer's view is added, and setMaterial runs
        // only after it is attached.
        viewerContainer.removeAllViews();
        if(currentViewer != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            viewerContainer.addView(currentViewer.getView(),params);
            currentViewer.setMaterial(file);
        }
        // The chat button is hidden for tests.
        chatButton.setVisibility(file.isTest()?View.GONE:View.VISIBLE);
    }

    public void showNextLecture(){
        FileSource source=host.getController().getFileSource();
        List<LectureFile> files=host.getController().getFiles();
        int index=files.indexOf(source.current());
        int size=files.size();
        // Opens the following file unless the current one is last or the list has one file; with
        // five files and the current at index 4 nothing happens.
        if(index!=size-1 && size > 1){
            LectureFile file=files.get(index+1);
            // Load Clicked Item
            host.openNote(file);
        }
    }

    public void showPreviousLecture(){
        LectureFile file=host.getController().getFileSource().current();
        List<LectureFile> files=host.getController().getFiles();
        int index=files.indexOf(file);
        // Mirror of showNextLecture: at index 0 nothing happens.
        if(index!=0 && files.size() > 1){
            LectureFile pvFile=files.get(index-1);
            // Load Clicked Item
            host.openNote(pvFile);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof StudyHost)
            host=(StudyHost)context;
        else throw new ClassCastException(context.toString()+" must implement the appropriate interface");
    }
}
