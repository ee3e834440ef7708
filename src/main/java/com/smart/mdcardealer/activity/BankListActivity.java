/*
 * Shows the list of banks. Cached JSON from preferences is rendered at once if present, then a
 * fresh list is requested from the server. The reply arrives as a ResultEvent tagged with the
 * request URL; on success it replaces the cache and the list is rebuilt. `gson` is created in
 * `onCreate` before `initData`, because `showBankList` may run from the cache during `initData`.
 */
package com.smart.mdcardealer.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.adapter.BankListAdapter;
import com.smart.mdcardealer.data.BankListData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BankListActivity extends BaseActivity {

    @ViewInject(R.id.back)
    private TextView backButton;
    @ViewInject(R.id.bankListView)
    private RecyclerView bankListView;

    private Gson gson;

    private void initView()
    {
        backButton.setOnClickListener((v)-> { finish(); });
    }

    /**
     * The layout manager is set before any adapter, since `showBankList` may run a few lines below
     * from the cache.
     */
    private void initData(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        bankListView.setLayoutManager(linearLayoutManager);
        String json = SharedPrefsUtil.getValue(this, "bank_list", "");
        if(!ValidateUtil.isEmpty(json)){
            showBankList(json);
        }
        // Sent even when the cache was shown, so the list is refreshed; until the reply comes, the
        // cached list stays visible.
        HttpRequest.post(this, "https://api.example/muc/v6/cardealers/android/v2/card_bank_list/", new String[]{"token", SharedPrefsUtil.getValue(this, "login_token", "")});
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(8192);
        setContentView(R.layout.activity_bank_list);
        x.view().inject(this);
        EventBus.getDefault().register(this);
        gson = new Gson();
        initView();
        initData();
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
        if(tag.equals("https://api.example/muc/v6/cardealers/android/v2/card_bank_list/"))
        {
            // On "postError" nothing changes: the cached list, if any, stays on screen and the
            // stored cache is kept.
            if(!result.equals("postError")){
                SharedPrefsUtil.putValue(this, "bank_list", result);
                showBankList(result);
            }
        }
    }

    /**
     * Parses the JSON into BankListData and sets a new adapter on every call rather than updating
     * the old one. JSON that Gson cannot parse makes `fromJson` throw.
     */
    private void showBankList(String result){
        BankListData bankList = gson.fromJson(result, BankListData.class);
        List<BankListData.DataBean> data = bankList.getData();
        BankListAdapter bankListAdapter = new BankListAdapter(this, data);
        bankListView.setAdapter(bankListAdapter);
    }


}
