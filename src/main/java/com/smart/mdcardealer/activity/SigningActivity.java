/*
 * Hosts the pending and signed contract lists in a two-page ViewPager with a hand-built tab strip,
 * and opens the links that contract_preview and get_sign_url return. Tab clicks move the pager,
 * and the pager's page listener restyles the tabs, so the tab look always follows the pager. The
 * requests are posted elsewhere with this activity. Their ResultEvents arrive here while it is
 * registered on the EventBus, between onCreate and onDestroy. findUrl pulls the link out of the
 * JSON, and the link is then shown either by a browser or in TeamsActivity.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.FragmentAdapter;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.fragment.BaseFragment;
import com.smart.mdcardealer.fragment.SignWaitFragment;
import com.smart.mdcardealer.fragment.SignedFragment;
import com.smart.mdcardealer.utils.UIUtils;
import com.smart.mdcardealer.utils.ValidateUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * E-contracts: page 0 pending (SignWaitFragment), page 1 signed (SignedFragment); the first page
 * shown comes from the "position" extra. The rows' "查看合同" and "去签约" buttons (SignAdapter) post
 * contract_preview and get_sign_url with this activity; their answers are handled here: the preview
 * opens in the browser, the sign page in TeamsActivity.
 */
@SuppressLint("NonConstantResourceId")
public class SigningActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both URLs are compared by equals against the event tag, which is the only way the two
     * answers are told apart.
     */
    private static final String URL_PREVIEW = "https://api.service.example/muc/v6/cardealers/android/v1/contract_preview/";
    private static final String URL_SIGN = "https://api.service.example/muc/v6/cardealers/android/v1/get_sign_url/";

    @ViewInject(R.id.signing_back)
    private TextView backButton;
    @ViewInject(R.id.signing_wait_tab)
    private LinearLayout waitTab;
    @ViewInject(R.id.signing_wait_text)
    private TextView waitText;
    @ViewInject(R.id.signing_wait_indicator)
    private View waitIndicator;
    @ViewInject(R.id.signing_done_tab)
    private LinearLayout doneTab;
    @ViewInject(R.id.signing_done_text)
    private TextView doneText;
    @ViewInject(R.id.signing_done_indicator)
    private View doneIndicator;
    @ViewInject(R.id.signing_pager)
    private ViewPager viewPager;

    /**
     * Taken from the "position" extra: 0 for pending, 1 for signed. setTab treats every value
     * other than 0 as signed.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_signing);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        currentPosition = getIntent().getIntExtra("position", 0);
        initView();
        initData();
    }

    private void initView() {
        backButton.setOnClickListener(this);
        waitTab.setOnClickListener(this);
        doneTab.setOnClickListener(this);
        // Styles the tabs directly because setCurrentItem in initData may dispatch no page change,
        // for example when it stays on page 0.
        setTab(currentPosition);
        // onPageSelected fires for swipes and for setCurrentItem calls alike, so the tab clicks
        // need no setTab call of their own.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }
        });
    }

    private void initData() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new SignWaitFragment());
        fragments.add(new SignedFragment());
        // Both pages resume together, so the pending-count badge (set by SignWaitFragment) is
        // filled whichever page opens first.
        FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        viewPager.setAdapter(adapter);
        // The jump to the requested page is not animated, so the screen opens directly on it.
        viewPager.setCurrentItem(currentPosition, false);
    }

    private void setTab(int position) {
        boolean wait = position == 0;
        // The selected tab gets dark bold text and a visible indicator, the other gets grey
        // regular text. INVISIBLE keeps the hidden indicator's space, so the layout does not
        // shift.
        waitText.setTextColor(wait ? 0xFF333333 : 0xFF999999);
        waitText.setTypeface(wait ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        waitIndicator.setVisibility(wait ? View.VISIBLE : View.INVISIBLE);
        doneText.setTextColor(wait ? 0xFF999999 : 0xFF333333);
        doneText.setTypeface(wait ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        doneIndicator.setVisibility(wait ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signing_back:
                finish();
                break;
            case R.id.signing_wait_tab:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.signing_done_tab:
                viewPager.setCurrentItem(1, true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultEvent event) {
        String tag = event.getTag();
        String result = event.getResult();
        // Only the two contract requests are handled; every other tag returns here.
        if (!URL_PREVIEW.equals(tag) && !URL_SIGN.equals(tag)) {
            return;
        }
        // Errors were already reported by HttpRequest/CodeUtils.
        if (result.equals("postError")) {
            return;
        }
        String url = findUrl(result);
        // Null covers unparsable JSON, a missing "data" and a data object that holds no http
        // value.
        if (ValidateUtil.isEmpty(url)) {
            UIUtils.showToast(this, "加载失败");
            return;
        }
        if (URL_PREVIEW.equals(tag)) {
            // The contract file (often a PDF) is viewed in the browser.
            try {
                // ACTION_VIEW lets the system choose an app. If no app can handle the link, it
                // falls back to the in-app page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                openWeb(url);
            }
        } else {
            // Signing happens on the e-contract provider's web page.
            openWeb(url);
        }
    }

    private void openWeb(String url) {
        // Opens the link inside the app, in TeamsActivity, with the extras "type" = "banner" and
        // "link_url".
        Intent intent = new Intent(this, TeamsActivity.class);
        intent.putExtra("type", "banner");
        intent.putExtra("link_url", url);
        startActivity(intent);
    }

    /**
     * The URL is "data" itself, or the first http(s) string inside the "data" object (its key,
     * e.g. url / sign_url / preview_url, is not fixed by the client).
     */
    private static String findUrl(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // opt returns null for a missing key, which matches neither instanceof test, so the
            // method returns null.
            Object data = json.opt("data");
            if (data instanceof String) {
                // A string data is returned without the http prefix check.
                return (String) data;
            }
            if (data instanceof JSONObject) {
                JSONObject object = (JSONObject) data;
                // "url" is checked before the scan, so it wins when several keys hold links.
                if (object.optString("url").startsWith("http")) {
                    return object.optString("url");
                }
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    // optString turns non-string values into text. A nested object becomes JSON
                    // text starting with "{", so the prefix test skips it.
                    String value = object.optString(keys.next());
                    // The "http" prefix accepts both http and https links.
                    if (value.startsWith("http")) {
                        return value;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
