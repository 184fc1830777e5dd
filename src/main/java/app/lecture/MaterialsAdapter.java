/*
 * Lists the subjects of a screen configuration as cards in a RecyclerView, each with a number,
 * icon, title and a progress ring for its average score. The constructor copies all of the
 * configuration's sources. filterSubjects narrows the list and asks Progress.computeAverages for
 * per-module averages, and setStats redraws once they arrive. Cards stay unbound while no stats
 * are loaded. Tapping a card opens ClassroomSubjectActivity, or starts a download when the file
 * still needs one. The materials button always downloads, and the download title also serves as
 * the queue key that blocks duplicates.
 */
package app.lecture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.exam.Config;
import app.exam.FileSource;
import app.helpers.FileIcons;
import app.quiz2.DialogUtils;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.RoundIndicator;
import com.gallatec.qualera.ClassroomSubjectActivity;
import com.gallatec.qualera.R;
import com.qualera.db.Progress;

import api.DownloadResult;

import quiz.DownloadManager;
import quiz.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialsAdapter extends RecyclerView.Adapter {

    /**
     * The visible subset, a list owned by this adapter, so clearing it never touches
     * screen.data.sources.
     */
    List<FileSource> items = new ArrayList<>();
    Config screen;
    /**
     * Averages keyed by file name; empty until the computeAverages callback delivers them.
     */
    Map<String, ModuleStats> stats=new HashMap<>();


    public class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView numberLabel;
        public TextView titleLabel;
        public RoundButton materialsButton;
        public ImageView icon;

        public RoundIndicator progressRing;


        public ViewHolder(View v) {
            super(v);
            root = v;
            icon=v.findViewById(R.id.icon);
            numberLabel = v.findViewById(R.id.number_label);
            progressRing=v.findViewById(R.id.accent_ring);
            titleLabel = v.findViewById(R.id.title_label);
            materialsButton = v.findViewById(R.id.materialsBtn);
            materialsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    MaterialsAdapter adap=MaterialsAdapter.this;
                    // The position is read at click time, since a recycled holder may now show a
                    // different item.
                    FileSource doc=adap.items.get(getAdapterPosition());
                    downloadMaterials(v.getContext(),doc);

                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {

                    int position=getAdapterPosition();
                    FileSource file=items.get(position);

                    if(file.needsDownload()){
                        downloadMaterials(view.getContext(),file);
                        return;
                    }

                    // Opening a downloaded file marks it opened; the launched intent carries no
                    // extras.
                    file.markOpened();

                    Intent filterIntent = new Intent(root.getContext(), ClassroomSubjectActivity.class);


                    root.getContext().startActivity(filterIntent);

                }
            });

        }
    }

    public MaterialsAdapter(Config screen) {
        this.screen = screen;
        items = new ArrayList<>();
        items.addAll(screen.data.sources);

    }

    /**
     * The title is also the queue key: a file named "Biology" queues as "Biology Materials", and a
     * second tap while that entry is queued only shows a toast. Files go to the app's internal
     * files directory.
     */
    private void downloadMaterials(Context context,FileSource file) {

        if(DownloadManager.isQueued(file.name+" Materials"))
        {
            Toast.makeText(context,"Download In Progress",Toast.LENGTH_SHORT).show();
            return;
        }

        DownloadRequest download = new DownloadRequest();
        download.title = file.name+" Materials";
        download.directory = context.getFilesDir().getAbsolutePath();
        download.files = file.getFiles();
        download.listener=result->onDownloadResult(context,(DownloadResult) result);
        Toast.makeText(context,"Download Started", Toast.LENGTH_SHORT).show();
        DownloadManager.enqueue(context,download);


    }
    /**
     * On success every row is redrawn, so download state and materials visibility reflect the new
     * files. Failures show the message in a dialog.
     */
    private void onDownloadResult(Context context, DownloadResult result){
        if(result.isSuccess()){
            Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
            this.notifyDataSetChanged();
            return;
        }
        DialogUtils.showMessage(context,result.getMessage(),"Download Materials");

    }
    private void setStats(Map<String,ModuleStats> stats)
    {
        this.stats=stats;
        this.notifyDataSetChanged();
    }


    /**
     * Keeps sources whose name exactly matches an entry of the filter, and maps each name to its
     * fileList for computeAverages. stats is cleared so rows stay unbound until setStats brings
     * the new averages and notifies.
     */
    public void filterSubjects(List<String> filter){
        items.clear();
        Map<String,List> fileKeys=new HashMap<>();
        for(FileSource file: screen.data.sources)
        {
            if(filter.contains(file.name)){
                items.add(file);
                fileKeys.put(file.name,file.fileList);
            }
        }
        stats.clear();
        Progress.computeAverages(fileKeys,data->setStats((Map<String, ModuleStats>) data));
    }

    public void bindSubject(@NonNull ViewHolder holder, int position) {
        // With no stats, nothing is bound, so a recycled holder keeps its earlier content until
        // setStats triggers a full redraw.
        if(stats.size()==0) return;
        FileSource file=items.get(position);


        holder.titleLabel.setText(file.name);
        // Numbers are 1-based: position 0 shows "#1".
        holder.numberLabel.setText("#"+(position+1));


        ModuleStats stat=stats.get(file.name);

        // averageScore is treated as a percent: 75 gives a ring level of 0.75 and the text "75%".
        holder.progressRing.setCompletionLevel(stat.averageScore/100f);
        holder.progressRing.setText(stat.averageScore+"%");
        Bitmap icon=file.getIcon();

        if(icon==null){
            icon=FileIcons.getHomeIcon();
        }
        holder.icon.setImageBitmap(icon);
        // The materials button only appears when the file has at least one material.
        holder.materialsButton.setVisibility(file.getMaterials().size()>0?View.VISIBLE:View.GONE);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_subject, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) h;

        bindSubject(holder, position);
    }
}
