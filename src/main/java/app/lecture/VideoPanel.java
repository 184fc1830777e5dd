/*
 * Plays a lecture video in a VideoView with a media controller and keeps the host's progress stats
 * in step with playback. When the player is prepared, it seeks to the saved position. It then
 * checkpoints after each completed seek, every ten seconds once frames render, and when playback
 * completes. A fullscreen button passes the current position to a separate activity, whose result
 * is applied through restorePosition, registered with the host in createView. createView must run
 * before setMaterial, since it creates the VideoView.
 */
package app.lecture;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenvotro.nicev.RoundButton;
import com.gallatec.qualera.R;

import app.attrs.FullscreenVideoActivity;
import app.exam.LectureFile;

import java.io.File;

public class VideoPanel extends TutorView {
    VideoView videoView;
    LectureFile currentMaterial;
    MediaController controller;
    Handler handler;
    Runnable progressTask;

    public VideoPanel(StudyHost host) {
        super(host);
    }

    /**
     * Request code 37 matches the one registered through host.openItem in createView, so the
     * returned intent reaches restorePosition.
     */
    private void openFullscreen() {
        Intent intent = new Intent(this.host.getActivity(), FullscreenVideoActivity.class);
        intent.putExtra("video_url", this.currentMaterial.getFile().getAbsolutePath());
        intent.putExtra("seek_to", videoView.getCurrentPosition());
        host.getActivity().startActivityForResult(intent, 37);
    }

    private void checkpointProgress() {
        saveProgress(false);
    }

    private void saveProgress(boolean isComplete) {
        // Periodic checkpoints are skipped while playback is paused; completion forces a save even
        // though playback has stopped.
        if(!videoView.isPlaying() && !isComplete) {
            return;
        }
        int progress;
        int positon = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // Integer percentage from milliseconds: position 45000 of 60000 gives 75.
        progress = (int) (100 * positon / duration);
        // Positions near the end count as finished: 59500 of 60000 gives 99, which is stored as
        // 100.
        if(progress >= 99) {
            progress = 100;
        }
        PageProgress pageProgress = host.getController().getCurrentStats();

        // A finished video stores position 0 so that the next prepare starts from the beginning;
        // otherwise the position is stored in seconds.
        if(progress == 100) {
            pageProgress.videoTime = 0;
        } else {
            pageProgress.videoTime = (float)positon / 1000;
        }
        host.updateProgress(progress);
        // Each save adds a fixed ten seconds of watch time, the length of the checkpoint interval.
        pageProgress.watchTime += 10;
        host.getController().updateStats(pageProgress);
    }

    private void restorePosition(Intent intent) {
        // Results without a seek_to extra are ignored; the watch-time and progress extras default
        // to 0 when absent.
        if(!intent.hasExtra("seek_to")) {
            return;
        }
        int position = intent.getIntExtra("seek_to", 0);
        int watchTime = intent.getIntExtra("watch_time", 0);
        int progress = intent.getIntExtra("progress", 0);

        PageProgress pageProgress = host.getController().getCurrentStats();
        host.updateProgress(progress);
        // The fullscreen activity returns the position in milliseconds; it is stored in seconds,
        // and its watch time is added to the running total.
        pageProgress.videoTime = (float)position / 1000;
        pageProgress.watchTime += watchTime;
        this.videoView.seekTo(position);
        host.getController().updateStats(pageProgress);
    }

    @Override
    public View createView() {
        Context context = host.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.study_video, null);
        videoView = view.findViewById(R.id.videoView);
        controller = new MediaController(context);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // The controller is attached again once the player is ready and is shown for three
                // seconds.
                controller.setAnchorView(videoView);
                controller.setMediaPlayer(videoView);
                controller.show(3000);
                PageProgress pageProgress = host.getController().getCurrentStats();
                // videoTime is in seconds, so it is converted back to milliseconds. When this seek
                // completes it triggers the first checkpoint, which saves only if playback is
                // running.
                videoView.seekTo((int)(pageProgress.videoTime * 1000));
                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        checkpointProgress();
                    }
                });

                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer player, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // Video starts playing, begin checkpointing every 10 seconds
                            handler.removeCallbacks(progressTask);
                            handler.postDelayed(progressTask, 10000);
                            return true;
                        }
                        return false;
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                saveProgress(true);
            }
        });

        handler = new Handler(host.getActivity().getMainLooper());
        progressTask = new Runnable() {
            @Override
            public void run() {
                checkpointProgress();
                // Re-post this runnable with a 10-second delay
                handler.postDelayed(progressTask, 10000);
            }
        };

        RoundButton button;
        button = view.findViewById(R.id.btnFullscreen);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFullscreen();
            }
        });
        // Registers the handler for results carrying request code 37, the code that openFullscreen
        // uses.
        host.openItem(extra -> restorePosition((Intent)extra), 37);
        return view;
    }

    @Override
    public void setMaterial(LectureFile material) {
        this.currentMaterial = material;
        File file = material.getFile();
        this.videoView.setVideoPath(file.getAbsolutePath());
    }

    @Override
    public void release() {
        if(this.videoView != null) {
            this.videoView.stopPlayback();
        }
        handler.removeCallbacks(progressTask);
    }
}
