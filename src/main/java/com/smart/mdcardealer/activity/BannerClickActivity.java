/*
 * Shows a QR code image loaded with Glide from the "codeUrl" extra. A long press opens a bottom
 * popup that offers to save the image through QRCodeUtil.downLoad. While the popup is open, the
 * window background is dimmed to 0.3 alpha and restored when it closes. The CustomAdapt methods
 * make AndroidAutoSize scale this screen by height against a 700 dp design size.
 */
package com.smart.mdcardealer.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.utils.QRCodeUtil;
import com.smart.mdcardealer.utils.ValidateUtil;

import me.jessyan.autosize.internal.CustomAdapt;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BannerClickActivity extends BaseActivity implements CustomAdapt {

    @ViewInject(R.id.backButton)
    private TextView backButton;
    @ViewInject(R.id.qrImageView)
    private ImageView qrImageView;
    private String  codeUrl;

    private PopupWindow popupWindow;

    private void showSaveMenu() {
        ValidateUtil.backgroundAlpha(this, 0.3f);
        View popupWindow_view = View.inflate(this, R.layout.view_popupwindow, null);
        // A focusable popup spanning the full width, laid out with the shared popup layout.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        TextView btn1 = popupWindow_view.findViewById(R.id.btn1);
        TextView btn2 = popupWindow_view.findViewById(R.id.btn2);
        TextView btn3 = popupWindow_view.findViewById(R.id.btn3);
        // Only the save button btn1 and the close button btn3 are visible; btn2 is hidden.
        btn2.setVisibility(View.GONE);
        btn1.setText("保存二维码图片");
        btn1.setOnClickListener(v -> {
            QRCodeUtil.downLoad(codeUrl, BannerClickActivity.this);
            popupWindow.dismiss();
        });
        btn2.setOnClickListener(v -> popupWindow.dismiss());
        btn3.setOnClickListener(v -> popupWindow.dismiss());

        popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
        // The alpha is restored in the dismiss listener, so it comes back however the popup is
        // closed.
        popupWindow.setOnDismissListener(() -> ValidateUtil.backgroundAlpha(BannerClickActivity.this, 1f));
    }
    private void initView() {
        backButton.setOnClickListener(v -> finish());
        Glide.with(this).load(codeUrl).into(qrImageView);
        qrImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveMenu();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_banner_click);
        // Injection must run after setContentView so the @ViewInject fields can be found; initView
        // depends on them.
        x.view().inject(this);
        codeUrl= getIntent().getStringExtra("codeUrl");
        initView();
    }

    @Override
    public boolean isBaseOnWidth() {
        // False means AndroidAutoSize adapts this screen by height, with the design height given
        // by getSizeInDp.
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 700;
    }
}
