/*
 * Bottom-sheet dialog for managing the account's WeChat link, with an "unbound" tab offering a
 * text to copy and a "bound" tab showing the linked avatar and nickname or a bind prompt.
 * onCreateView reads the avatar URL and nickname from the arguments and wires every clickable view
 * to onClick. onClick switches tabs through showUnboundState/showBoundState, copies a fixed text,
 * or starts the login flow in bind mode. The host's background alpha is reset to 1 on every way of
 * closing.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.RoundImageView;
import com.smart.mdcardealer.wxapi.WXEntryActivity;

public class VXManagerFragment extends DialogFragment implements View.OnClickListener {
    private Activity activity;
    private LinearLayout unboundTab, boundTab;
    private TextView unboundTitle, boundTitle;
    private View unboundIndicator, boundIndicator;
    private ImageView closeButton;

    private RelativeLayout unboundPanel;
    private Button copyButton;
    private RelativeLayout boundPanel;
    private Button rebindButton, bindButton;
    private RelativeLayout avatarLayout;
    private TextView emptyHint;
    private RoundImageView avatarView;
    private TextView nameView;

    /**
     * Taken from the "iconUrl" and "name" arguments; an empty iconUrl is what showBoundState
     * treats as not yet bound.
     */
    private String iconUrl, nickName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vx, container, false);
        // The dialog must be created with arguments, because getArguments() is dereferenced
        // without a null check.
        final Bundle result = getArguments();
        iconUrl = result.getString("iconUrl");
        nickName = result.getString("name");
        activity = getActivity();
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        unboundTab = view.findViewById(R.id.unbound_tab);
        boundTab = view.findViewById(R.id.bound_tab);
        closeButton = view.findViewById(R.id.close_button);

        unboundTitle = view.findViewById(R.id.unbound_title);
        unboundIndicator = view.findViewById(R.id.unbound_indicator);
        boundTitle = view.findViewById(R.id.bound_title);
        boundIndicator = view.findViewById(R.id.bound_indicator);

        unboundPanel = view.findViewById(R.id.unbound_panel);
        copyButton = view.findViewById(R.id.copy_button);
        boundPanel = view.findViewById(R.id.bound_panel);
        avatarLayout = view.findViewById(R.id.avatar_layout);
        emptyHint = view.findViewById(R.id.empty_hint);
        avatarView = view.findViewById(R.id.avatar_view);
        nameView = view.findViewById(R.id.name_view);

        bindButton = view.findViewById(R.id.bind_button);
        rebindButton = view.findViewById(R.id.rebind_button);

        unboundTab.setOnClickListener(this);
        boundTab.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        rebindButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Colour 0 is fully transparent, so only the inflated layout is drawn, docked at the
        // bottom, full width, with no dimming behind it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.0f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs however the dialog ends, including back press, so the host's alpha is always
        // restored to fully opaque.
        ValidateUtil.backgroundAlpha(activity, 1f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unbound_tab:
                //未绑定
                showUnboundState();
                break;
            case R.id.bound_tab:
                //已绑定
                showBoundState();
                break;
            case R.id.close_button:
                //取消
                ValidateUtil.backgroundAlpha(activity, 1.0f);
                dismiss();
                break;
            case R.id.copy_button:
                //复制
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the fixed plain-text string on the clipboard under the label "Name", then
                // closes the dialog.
                ClipData clip = ClipData.newPlainText("Name", "示例车商");
                clipboard.setPrimaryClip(clip);
                UIUtils.showToast(activity, "复制成功");
                ValidateUtil.backgroundAlpha(activity, 1.0f);
                dismiss();
                break;
            case R.id.bind_button:
            case R.id.rebind_button:
                //绑定、换绑微信
                SessionManager.loginTag = "bind";
                // Bind and rebind take the same path. The dialog closes at once without waiting
                // for the login result.
                WXEntryActivity.loginWeixin(activity, WXEntryActivity.initWeiXin(activity));
                dismiss();
                break;
            default:
                break;
        }
    }

    private void showUnboundState() {
        // Highlights this tab's title and indicator and greys the other, and always hides the
        // rebind button.
        unboundTitle.setTextColor(activity.getResources().getColor(R.color.baseColor));
        boundTitle.setTextColor(activity.getResources().getColor(R.color.hint_color));
        unboundIndicator.setVisibility(View.VISIBLE);
        boundIndicator.setVisibility(View.GONE);
        unboundPanel.setVisibility(View.VISIBLE);
        boundPanel.setVisibility(View.GONE);
        rebindButton.setVisibility(View.GONE);
    }

    private void showBoundState() {
        unboundTitle.setTextColor(activity.getResources().getColor(R.color.hint_color));
        boundTitle.setTextColor(activity.getResources().getColor(R.color.baseColor));
        unboundIndicator.setVisibility(View.GONE);
        boundIndicator.setVisibility(View.VISIBLE);
        unboundPanel.setVisibility(View.GONE);
        boundPanel.setVisibility(View.VISIBLE);
        // With an avatar URL, it shows the linked avatar and nickname and relabels the bind button
        // as "换绑微信". Without one, it shows the empty hint and the rebind button.
        if (!ValidateUtil.isEmpty(iconUrl)) {
            avatarLayout.setVisibility(View.VISIBLE);
            emptyHint.setVisibility(View.GONE);
            //加载头像
            Glide.with(activity)
                    .load(iconUrl)
                    .into(avatarView);
            //加载用户名（昵称）
            nameView.setText(nickName);
            bindButton.setText("换绑微信");
            rebindButton.setVisibility(View.GONE);
        } else {
            avatarLayout.setVisibility(View.GONE);
            emptyHint.setVisibility(View.VISIBLE);
            rebindButton.setVisibility(View.VISIBLE);
        }

    }
}
