/*
 * Dialog-styled activity for the app update flow: it shows the "message" extra, with a progress
 * bar only when that text is "正在下载", plus confirm and cancel buttons. On confirm, the two install
 * prompts start the package installer for the "result" file, or for the path from GetVersionUtils
 * when no file was passed. The third prompt instead posts an "ensure"/"installApk" MsgEvent, and
 * cancel posts "cancel"/"installApk". The activity is registered with EventBus from onCreate to
 * onDestroy and rewrites its text from "upgradeProgress" events.
 */
package com.smart.mdcardealer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.GetUriUtil;
import com.smart.mdcardealer.utils.GetVersionUtils;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DialogUtilsActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.message_text)
    private TextView messageView;
    @ViewInject(R.id.update_progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.confirm_button)
    private Button confirmButton;
    @ViewInject(R.id.cancel_button)
    private Button cancelButton;

    /**
     * Drives both the layout and the confirm branch; it is compared by exact string, so any change
     * in wording changes behaviour.
     */
    private String message;
    private File apkFile;

    private void setupDialog() {
        // Touches outside the dialog do not close it; only the buttons finish it.
        setFinishOnTouchOutside(false);
        Display display = getWindowManager().getDefaultDisplay();//为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // E.g. a 1080 px wide display gives a 972 px dialog.
        p.width = (int) (display.getWidth() * 0.9); //宽度设置为屏幕的0.9
        getWindow().setAttributes(p);    //设置生效

        // With an empty message, the layout's default text and progress bar visibility are left as
        // they are.
        if (!ValidateUtil.isEmpty(message)) {
            messageView.setText(message);

            if (message.equals("正在下载")) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                if (message.equals("下载完成，是否立即安装?") || message.equals("新版本已下载，是否立即更新？")) {
                    //跳转安装应用
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (apkFile != null) {
                        // Lets the installer read the passed file through the URI returned by
                        // GetUriUtil.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(GetUriUtil.getUriForFile(this, apkFile), "application/vnd.android.package-archive");
                    } else {

                        intent.setDataAndType(GetUriUtil.getUriForFile(this, new File(GetVersionUtils.getApkPath(getApplicationContext()))),
                                "application/vnd.android.package-archive");
                    }
                    // Needed to start the installer outside this dialog's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (message.equals("新版本已下载，是否立即安装？")) {
                    EventBus.getDefault().post(new MsgEvent("ensure", "installApk"));
                }
                // Every confirm path closes the dialog, including messages that match no branch.
                finish();
                break;
            case R.id.cancel_button:
                EventBus.getDefault().post(new MsgEvent("cancel", "installApk"));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_install_apk);
        // These flags let the dialog show over the lock screen, turn the screen on and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        EventBus.getDefault().register(this);
        x.view().inject(this);

        Intent intent = getIntent();

        message = intent.getStringExtra("message");
        // May be null, in which case confirm falls back to GetVersionUtils' path.
        apkFile = (File) intent.getSerializableExtra("result");

        setupDialog();//根据文字设置显示
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent msgEvent) {
        String tag = msgEvent.getTag();
        String msg = (String) msgEvent.getMsg();

        // The payload is either "upgradeErr" or a percentage string: "45" shows "正在下载：45%" and
        // "100" shows "下载完成"; the progress bar is hidden on each progress update.
        if (tag.equals("upgradeProgress")) {
            if (msg.equals("upgradeErr")) {
                messageView.setText("下载失败");
            } else {
                progressBar.setVisibility(View.GONE);
                messageView.setText("正在下载：" + msg + "%");
                if (Integer.parseInt(msg) == 100) {
                    messageView.setText("下载完成");
                }
            }
        }
    }
}
