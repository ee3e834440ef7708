/*
 * Shows a fixed screen of three bidding rules, set as HTML so the key phrases appear in an accent
 * colour, with a back link that closes the screen.
 */
package com.smart.mdcardealer.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.smart.mdcardealer.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WinnerRuleActivity extends BaseActivity {

    @ViewInject(R.id.back_text)
    private TextView backButton;

    @ViewInject(R.id.title_text)
    private TextView titleText;

    @ViewInject(R.id.rule_text_one)
    private TextView ruleTextOne;

    @ViewInject(R.id.rule_text_two)
    private TextView ruleTextTwo;

    @ViewInject(R.id.rule_text_three)
    private TextView ruleTextThree;

    /**
     * The annotation marks onCreate as needing API 23 or later.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_winner_rule);
        // Injection fills the view fields and must run before initView uses them.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        titleText.setText("中标规则");

        backButton.setOnClickListener(v -> finish());

        // fromHtml turns each font tag into a coloured span, so only the wrapped phrase takes the
        // accent colour.
        ruleTextOne.setText(Html.fromHtml("车辆上架后<font color=\"#FE5A2E\">15分钟内</font>出价，出价最高者为中标"));
        ruleTextTwo.setText(Html.fromHtml("15分钟内无人出价，或15分钟内的最高出价者无法按要求继续交易时，中标权则顺延给所有出价中的<font color=\"#FE5A2E\">最高有效出价</font>"));
        ruleTextThree.setText(Html.fromHtml("<font color=\"#FE5A2E\">中标计算全部由系统完成，人为无法干涉。</font>因此不存在暗箱操作。如因车商无法及时继续交易导致取消中标，会填写沟通记录，并在车辆竞价结束后公示给所有车商，最大程度做到透明公开"));
    }
}
