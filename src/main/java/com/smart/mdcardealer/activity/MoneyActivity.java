/*
 * Shows the dealer's account balance and decides what the withdraw button does. The profile JSON
 * is cached in shared preferences under "user_info". Each onStart first draws any cached copy,
 * then posts fresh profile and withdrawal-check requests, so every return to the screen refreshes
 * both. A profile reply overwrites the cache and redraws. A withdrawal-check reply stores its "id"
 * field in withdrawalId. The withdraw button reads userInfo, totalAmount and withdrawalId to
 * choose between certification audit, a toast, or the withdrawal screen.
 */
package com.smart.mdcardealer.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.UserInfoData;
import com.smart.mdcardealer.event.ResultEvent;
import com.smart.mdcardealer.utils.SharedPrefsUtil;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.utils.httpUtil.HttpRequest;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
public class MoneyActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.backButton)
    private TextView backButton;
    @ViewInject(R.id.detailButton)
    private TextView detailButton;
    @ViewInject(R.id.withdrawButton)
    private TextView withdrawButton;
    @ViewInject(R.id.rechargeButton)
    private TextView rechargeButton;
    @ViewInject(R.id.amountText)
    private TextView balanceText;
    @ViewInject(R.id.recordList)
    private RecyclerView recordList;
    @ViewInject(R.id.depositText)
    private TextView depositText;
    @ViewInject(R.id.depositLayout)
    private LinearLayout depositLayout;

    private Gson gson;

    /**
     * Profile parsed by the latest showBalance call. It is null until a cached or fetched profile
     * arrives, and the withdraw button does nothing while it is null.
     */
    private UserInfoData userInfo;

    /**
     * Total shown to the user. It comes from the profile's total_amount, or from frozen plus
     * available balance when that field is empty.
     */
    private String totalAmount;
    /**
     * Id from the withdrawal-check reply. When it is non-empty, the withdraw button opens
     * certification audit instead of checking the balance. It changes only on a successful parse,
     * so an earlier value stays in place otherwise.
     */
    private String withdrawalId;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // 最上方状态栏文字变黑
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_money);
        x.view().inject(this);

        EventBus.getDefault().register(this);

        gson = new Gson();

        initView();
    }

    /**
     * Loading in onStart rather than onCreate refreshes balance and withdrawal state each time the
     * screen becomes visible again, for example after coming back from the recharge or withdrawal
     * screens.
     */
    @Override
    protected void onStart() {
        super.onStart();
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

        if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/android/v2/profile/")) {
            if (!result.equals("postError")) {
                // The cache is written before drawing, so the next onStart can show this profile
                // straight away while the new request is pending.
                SharedPrefsUtil.putValue(this, "user_info", result);

                // 获取用户的全部信息
                showBalance(result);
            }
        } else if (tag.equals("https://api.cardealer.example/muc/v6/cardealers/android/v2/withdrawal_check/")) {
            if (!result.equals("postError")) {
                // 提现安全认证
                try {
                    // getString throws JSONException when "id" is absent. The exception is caught
                    // and printed, leaving withdrawalId unchanged.
                    JSONObject object = new JSONObject(result);
                    withdrawalId = object.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recordList.setLayoutManager(manager);

        backButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        depositLayout.setOnClickListener(this);
    }

    /**
     * The cached profile is drawn first so the balance appears without waiting; the two requests
     * then update it through onEventMainThread.
     */
    private void initData() {
        String value = SharedPrefsUtil.getValue(this, "user_info", "");
        if (!ValidateUtil.isEmpty(value)) {
            // 获取用户的全部信息
            showBalance(value);
        }

        HttpRequest.post(this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/profile/", "token",
                SharedPrefsUtil.getValue(this, "login_token", ""));

        // 提现安全认证
        HttpRequest.post(this, "https://api.cardealer.example/muc/v6/cardealers/android/v2/withdrawal_check/", "token",
                SharedPrefsUtil.getValue(this, "login_token", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.detailButton:
                Intent intent = new Intent(MoneyActivity.this, MoneyDetailActivity.class);
                intent.putExtra("list_type", "2");
                startActivity(intent);
                break;
            case R.id.withdrawButton:
                // A pending withdrawal id takes priority. Without one, the checks run in order:
                // the profile must be loaded, the total must be above zero, and the account must
                // be the admin one. For example, a totalAmount of "0.00" parses to 0.0 and shows
                // the zero-balance toast; "150" opens WithdrawalActivity for an admin and shows
                // the main-account-only toast for anyone else.
                if (ValidateUtil.isEmpty(withdrawalId)) {
                    if (userInfo == null || totalAmount == null) {
                        break;
                    }
                    if (Double.parseDouble(totalAmount) <= 0) {
                        Toast.makeText(this, "您的可提现余额为0", Toast.LENGTH_SHORT).show();
                    } else {
                        if (userInfo.getData().getCust().getCompany_info().isIs_admin()) {
                            startActivity(new Intent(MoneyActivity.this, WithdrawalActivity.class));
                        } else {
                            Toast.makeText(this, "仅车商主账号方可进行提现操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Intent intent1 = new Intent(MoneyActivity.this, CertificationAuditActivity.class);
                    intent1.putExtra("type", "withdrawal");
                    intent1.putExtra("withdrawalId", withdrawalId);
                    startActivity(intent1);
                }
                break;
            case R.id.rechargeButton:
                SharedPrefsUtil.putValue(this, "pay_source", "recharge");
                startActivity(new Intent(MoneyActivity.this, RechargeActivity.class));
                break;
        }
    }

    /**
     * Parses the profile and sets userInfo and totalAmount, which the withdraw button reads. An
     * empty frozen amount is treated as "0". An empty total is rebuilt with BigDecimal so decimal
     * strings add exactly. For example, frozen "100.50" plus balance "20.25" gives "120.75".
     */
    private void showBalance(String result) {
        userInfo = gson.fromJson(result, UserInfoData.class);

        // 获取用户的总余额
        totalAmount = userInfo.getData().getCust().getCompany_info().getTotal_amount();
        // 获取用户的冻结金额
        String frozenAmount = userInfo.getData().getCust().getCompany_info().getFrozen_amount();
        // 获取用户的余额
        String balance = userInfo.getData().getCust().getCompany_info().getBalance();

        if (ValidateUtil.isEmpty(frozenAmount)) {
            frozenAmount = "0";
        }

        if (ValidateUtil.isEmpty(totalAmount)) {
            totalAmount = new BigDecimal(frozenAmount).add(new BigDecimal(balance)).toString();
        }

        balanceText.setText(totalAmount);

        // This is a string comparison, so only an exact "0" hides the deposit line; "0.00" counts
        // as nonzero and shows it with the frozen and available amounts.
        if (frozenAmount.equals("0")) {
            depositLayout.setVisibility(View.INVISIBLE);
            depositText.setText("查看押金明细");
        } else {
            depositLayout.setVisibility(View.VISIBLE);
            depositText.setText("包含已冻结押金" + frozenAmount + "元,可用余额" + balance);
        }
    }

}
