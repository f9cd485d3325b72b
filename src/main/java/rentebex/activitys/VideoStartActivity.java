/*
 * First-launch video screen. It plays the bundled raw video and shows a skip button after three
 * seconds. On a skip or on natural completion, it marks the video as watched in SharedObject. Half
 * a second later it finishes and launches the KENG_ACTIVITY target. StartupPageActivity reads the
 * stored "showed" value to bypass this screen on later launches.
 */
package rentebex.activitys;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * <p>
 * 说明：开机视频播放页面
 */
public class VideoStartActivity extends KengBaseActivity {

    private VideoView videoview;
    private TextView skipBtu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_startvideo);
        ZLog.log("进入启动视频播放");

        videoview = (VideoView) findViewById(R.id.keng_startvideo);
        videoview.setVideoURI(Uri.parse("android.resource://" + Utils.getContext().getPackageName() + "/" + R.raw.keng_startvideo));
        videoview.start();

        skipBtu = (TextView) findViewById(R.id.keng_videoskip);
        // bringToFront keeps the skip text drawn above its sibling views, including the video.
        skipBtu.bringToFront();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The skip button is made visible 3000 ms after start, so the opening seconds
                // cannot be skipped.
                skipBtu.setVisibility(View.VISIBLE);
            }

        }, 3000);
        skipBtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is cleared first so repeated taps schedule only one delayed
                // finish-and-launch.
                skipBtu.setOnClickListener(null);
                videoview.stopPlayback();
                SharedObject.updateKey("k_show_startvideo", "showed");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        IntroductoryPagesActivity.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
                    }

                }, 500);
            }
        });

        // Natural completion follows the same path as skipping: the flag is saved, then after 500
        // ms the screen closes and the target activity starts.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                SharedObject.updateKey("k_show_startvideo", "showed");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        IntroductoryPagesActivity.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
                    }

                }, 500);
            }
        });
    }
}
