/*
 * Downloads an APK from the URL passed in the start intent and shows a progress notification while
 * it downloads. When an expected hash is given, it checks the file's MD5 and then offers
 * installation through DialogUtilsActivity, both at once and from a tap on the notification.
 * onStartCommand reads the extras and builds the shared Notification.Builder. downloadApk then
 * hands the request to xUtils, whose callbacks reuse that builder and notification id 124, so each
 * update replaces the one before it. Progress percentages are also posted on EventBus as
 * "downloading" MsgEvents, and the service stops itself when the download succeeds, fails or is
 * cancelled.
 */
package com.smart.mdcardealer.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.DialogUtilsActivity;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.GetVersionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateService extends Service {


    private String appName;
    private String url;
    /**
     * Set only when external storage is mounted; otherwise it keeps its earlier value, which is
     * null on a first start, and downloadApk passes it to setSaveFilePath as it is.
     */
    private String apkPath;
    /**
     * Expected hex digest of the APK. onSuccess compares it ignoring case and skips the check
     * entirely when it is null or empty.
     */
    private String md5;
    private Notification notification = null;
    private NotificationManager notificationManager = null;

    /**
     * Built in onStartCommand and then changed by the download callbacks, so onStartCommand must
     * run before any callback touches it.
     */
    Notification.Builder builder;
    String channelId = "MDCar";
    String title;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it restarts a sticky service after killing it, so
        // there is nothing to download and the service ends at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        appName = intent.getStringExtra("appName");
        url = intent.getStringExtra("url");
        md5 = intent.getStringExtra("md5");
        //SD卡是否可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //下载APK文件保存路径
            apkPath = GetVersionUtils.getApkPath(getApplicationContext());
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this);
        // Notification channels exist only from API 26. setChannelId needs the channel created
        // first, and its name falls back to the app_name string when no appName extra is given.
        if (Build.VERSION.SDK_INT >= 26) {
            if (appName != null) {
                title = appName;
            } else {
                title = getString(R.string.app_name);
            }
            //安卓8.0及以上需要通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists does not add a second one, so calling
            // this again on later starts is harmless.
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setTicker(getString(R.string.app_name) + "开始下载");
        if (appName != null) {
            builder.setContentTitle(appName);
        }
        builder.setContentText("正在下载");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        notification = builder.build();
        // Every later notify in the callbacks uses the same id, so they replace this notification
        // rather than stacking new ones.
        notificationManager.notify(124, notification);
        // Without a url extra only the "downloading" notification is shown and nothing is fetched.
        if (url != null) {
            downloadApk(url);
        }
        // Service's default return value is START_STICKY for current targets, which is why a
        // restart can arrive with the null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadApk(String url) {
        RequestParams entity = new RequestParams(url);
        // With a save path set, xUtils writes the response body to that file and hands the File to
        // onSuccess.
        entity.setSaveFilePath(apkPath);
        //下载状态的监听
        x.http().get(entity, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Multiplying before dividing keeps integer precision: 3,500,000 of 7,000,000
                // bytes gives 350,000,000 / 7,000,000 = 50, whereas dividing first would read 0
                // until the very end.
                long schedule = 100 * current / total;
                MsgEvent msgEvent = new MsgEvent(schedule + "", "downloading");
                EventBus.getDefault().post(msgEvent);
                builder.setContentText("正在下载：" + schedule + "%");
                builder.setProgress(100, (int) schedule, false);
                // On the last chunk the text switches to the success message, and DEFAULT_ALL adds
                // the default sound, vibration and lights.
                if (current == total) {
                    builder.setContentText("下载成功");
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }
                notification = builder.build();
                notificationManager.notify(124, notification);
            }

            @Override
            public void onSuccess(File result) {
                // fileMd5 returns null when the file can't be read, and equalsIgnoreCase(null) is
                // false, so an unreadable file is also treated as a mismatch and deleted.
                if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(fileMd5(result))) {
                    result.delete();
                    builder.setContentText("下载失败");
                    notification = builder.build();
                    notificationManager.notify(124, notification);
                    stopSelf();
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), DialogUtilsActivity.class);
                // The service is not an activity, so starting an activity from its context needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("message", "下载完成，是否立即安装?");
                // File implements Serializable, which lets it travel as an intent extra.
                intent.putExtra("result", result);
                getApplicationContext().startActivity(intent);
                //点击通知时打开安装提示
                Intent nfIntent = new Intent();
                nfIntent.setClass(getApplicationContext(), DialogUtilsActivity.class);
                nfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                nfIntent.putExtra("result", result);
                nfIntent.putExtra("message", "下载完成，是否立即安装?");
                // Tapping the notification opens the same install prompt as the dialog launched
                // just above.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, nfIntent, 0);
                builder.setContentIntent(pendingIntent);
                notification = builder.build();
                notificationManager.notify(124, notification);
                stopSelf();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                stopSelf();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                stopSelf();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so stopSelf is reached
                // from here whichever way the download ends.
                stopSelf();
            }
        });
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns a 32-character lowercase hex string,
     * or null on an I/O error or a missing algorithm.
     */
    private static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits, high nibble first, and the & 0xF drops sign
                // extension. For example, byte 0xA5 (-91) gives (b >> 4) & 0xF = 10, which is 'a',
                // and b & 0xF = 5, so the pair is "a5".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

}
