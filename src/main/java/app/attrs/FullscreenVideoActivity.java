package app.attrs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a lecture video full screen from "video_url", starting at "seek_to" (milliseconds). On
 * leaving it hands back "seek_to" (where playing stopped), "watch_time" (seconds spent here) and
 * "progress" (percent of the video reached, 99 and over counting as 100).
 */
public class FullscreenVideoActivity extends Activity {
    private VideoView videoView;
    private long startedAt;
    private int lastPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        lastPosition = getIntent().getIntExtra("seek_to", 0);
        videoView.setVideoPath(getIntent().getStringExtra("video_url"));
        videoView.setOnPreparedListener(player -> {
            videoView.seekTo(lastPosition);
            videoView.start();
        });
        startedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.getCurrentPosition() > 0) {
            lastPosition = videoView.getCurrentPosition();
        }
        videoView.pause();
    }

    @Override
    public void finish() {
        if (videoView.getCurrentPosition() > 0) {
            lastPosition = videoView.getCurrentPosition();
        }
        int duration = videoView.getDuration();
        int progress = duration > 0 ? (int) (100L * lastPosition / duration) : 0;
        if (progress >= 99) {
            progress = 100;
        }
        Intent data = new Intent();
        data.putExtra("seek_to", lastPosition);
        data.putExtra("watch_time", (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000));
        data.putExtra("progress", progress);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
