/*
 * Shows a splash layout in the requested orientation and closes it after a delay, after checking
 * the phone-state and external-storage permissions on API 23 and above. onCreate reads the intent
 * extras, builds the Handler and FinishTask, then checks permissions. Whether the permissions are
 * granted or denied, the flow ends by posting FinishTask with the configured delay. onDestroy
 * removes the task if it is still pending.
 */
package com.selrovan.usersdk.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import com.selrovan.usersdk.utils.GlobalUtils;
import com.selrovan.usersdk.utils.ResourceUtils;

import java.lang.ref.WeakReference;

public class YYHSplashActivity extends LoadingActivity {
    /**
     * Delay in milliseconds before the splash finishes; the default is 3000.
     */
    private long duration;
    private int orientation;
    private Handler handler;
    private FinishTask finishTask;


    /**
     * Holds the activity weakly so a pending post does not keep a destroyed splash in memory, and
     * it finishes the activity only if it is still reachable.
     */
    private static class FinishTask implements Runnable {
        WeakReference<YYHSplashActivity> activityRef;

        FinishTask(YYHSplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            YYHSplashActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The duration is in milliseconds and is read back by readIntentExtras.
     */
    public static void start(Context context, int orientation, long duration) {
        Intent intent = new Intent(context, YYHSplashActivity.class);
        intent.putExtra("orientation", orientation);
        intent.putExtra("duration", duration);
        context.startActivity(intent);
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            // The default of 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
            orientation = intent.getIntExtra("orientation", 0);
            duration = intent.getLongExtra("duration", 3 * 1000);
        }

    }


    private void checkPermissions() {

        // Runtime permissions start at API 23; on earlier devices they are granted at install, so
        // the finish is scheduled at once.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    &&ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                scheduleFinish();
            } else {
                // Request code 0x66 is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x66);
            }
        } else {
            scheduleFinish();
        }
    }

    /**
     * The null checks pass once onCreate has built both objects; the task then runs after duration
     * milliseconds on the thread that created the Handler.
     */
    private void scheduleFinish() {
        if (handler!=null&&finishTask!=null){
            handler.postDelayed(finishTask, duration);
        }

    }

    /**
     * Both buttons, and closing the dialog without one, still schedule the finish, so the splash
     * always closes whether or not permissions are granted.
     */
    private void showPermissionDialog() {

        // Reached only from a permission result, which this class requests only on API 23 and
        // above.
        if (Build.VERSION.SDK_INT >= 23) {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                    .setMessage("需要开启权限才能使用此功能")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings, and the finish is
                            // scheduled at the same time, so the splash can close while the user
                            // is still there.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            scheduleFinish();

                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            scheduleFinish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            scheduleFinish();
                        }
                    }).create().show();

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        readIntentExtras(getIntent());
        GlobalUtils.setScreenOrientation(this, orientation);
        setContentView(ResourceUtils.getLayoutResId(getBaseContext(), "yyh_activity_splash"));
        // The task and Handler are built before checkPermissions, because its scheduleFinish needs
        // both.
        finishTask = new FinishTask(this);
        handler = new Handler();
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task keeps a delayed finish from running after the activity is
        // gone.
        this.handler.removeCallbacks(finishTask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0x66) {
            // An empty result, as when the request is interrupted, is handled like a denial.
            if (grantResults.length == 0 ) {
                showPermissionDialog();
                return;
            }
            // Any single denial shows the dialog; the finish is posted directly only when every
            // permission is granted.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog();
                    return;
                }
            }
            handler.postDelayed(finishTask, duration);
        }
    }
}
