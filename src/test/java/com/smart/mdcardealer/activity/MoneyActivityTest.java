/*
 * Tests the balance screen reached from the Me tab: the total and frozen-deposit line, where each
 * of the three buttons leads, and the order of the checks the withdrawal button runs. balance()
 * rebuilds the screen for each profile, so one test can walk the gates in turn.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoneyActivityTest extends MoneyJobs {

    @Test
    public void accountRowShowsBalanceAndOpensDetailRechargeAndWithdrawal() {
        MoneyActivity money = moneyScreen(profile(1, true, "12500.00", "3000.00"));

        List<String> texts = texts(money);
        // 15500.00 is the profile's total_amount, the available 12500.00 plus the frozen 3000.00
        // as profile() sums them.
        assertTrue(texts.toString(), texts.contains("15500.00"));
        assertTrue(texts.toString(), texts.contains("包含已冻结押金3000.00元,可用余额12500.00"));

        money.findViewById(R.id.detailButton).performClick();
        assertEquals("2", next(MoneyDetailActivity.class).getStringExtra("list_type"));
        money.findViewById(R.id.rechargeButton).performClick();
        next(RechargeActivity.class);
        // The recharge button leaves pay_source set to recharge in the preferences alongside
        // starting its screen.
        assertEquals("recharge", prefs().getString("pay_source", null));
        money.findViewById(R.id.withdrawButton).performClick();
        next(WithdrawalActivity.class);
    }

    /** Pending withdrawal first, then a zero balance, then the admin check. */
    @Test
    public void withdrawalGates() {
        // An answer that carries an id means a withdrawal is pending; this gate comes before the
        // zero balance, so the audit screen opens with id 31 even though the balance is 0.00.
        MoneyActivity money = balance(profile(1, false, "0.00", "0.00"), "{\"errcode\":0,\"errmsg\":\"ok\",\"id\":\"31\"}");
        money.findViewById(R.id.withdrawButton).performClick();
        Intent audit = next(CertificationAuditActivity.class);
        assertEquals("withdrawal", audit.getStringExtra("type"));
        assertEquals("31", audit.getStringExtra("withdrawalId"));
        CertificationAuditActivity auditScreen = open(CertificationAuditActivity.class, audit);
        assertTrue(texts(auditScreen).contains("提现审核中，请耐心等待~"));
        assertEquals(View.GONE, auditScreen.findViewById(R.id.action_button).getVisibility());

        // Without a pending answer the zero balance is checked next; the round after that, with
        // 800.00 available, is stopped last by the non-admin flag and starts nothing.
        money = balance(profile(1, false, "0.00", "0.00"), null);
        money.findViewById(R.id.withdrawButton).performClick();
        assertEquals("您的可提现余额为0", toast());

        money = balance(profile(1, false, "800.00", "0.00"), null);
        money.findViewById(R.id.withdrawButton).performClick();
        assertEquals("仅车商主账号方可进行提现操作", toast());
        assertEquals(null, started());
    }

    /** The balance screen with this profile and, if not null, this answer to the withdrawal check. */
    private static MoneyActivity balance(String profile, String check) {
        // Reset first, so an answer registered in an earlier round does not carry over into this
        // one.
        Backend.reset();
        signInAnswered(profile);
        if (check != null) {
            Backend.answer("/muc/v6/cardealers/android/v2/withdrawal_check/", check);
        }
        MoneyActivity money = open(MoneyActivity.class);
        // Waits for the screen's own withdrawal check request, then settles so its answer has been
        // applied before a button is tapped.
        request("/withdrawal_check/");
        settle(300);
        return money;
    }
}
