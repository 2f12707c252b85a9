package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The full-screen player of a viewpoint's video: starts at "position" and hands the position it
 * reached back to the list (result 300, "position") so the row resumes there.
 */
public class SampleActivity extends VideoPlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the landscape lock and full screen are in place before the
        // layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        // Without a player view no result is set, and the caller gets the default cancelled
        // result.
        if (videoView != null) {
            setResult(300, new Intent().putExtra("position", videoView.getCurrentPosition()));
        }
        super.finish();
    }
}
