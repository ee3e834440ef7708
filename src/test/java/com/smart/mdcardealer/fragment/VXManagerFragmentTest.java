/*
 * Tests the WeChat sheet that the Me tab opens, for a bound account and an unbound one. Binding is
 * a round trip. The sheet starts WeChat with state bind, WXEntryActivity is then opened with
 * WeChat's reply, and the code it carries goes to bind_wechat under the user's token. The profile
 * is reloaded afterwards.
 */
package com.smart.mdcardealer.fragment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.wxapi.WXEntryActivity;

import org.junit.Test;

import backend.Backend;

import static com.smart.mdcardealer.ShellJobs.installWeChat;
import static com.smart.mdcardealer.ShellJobs.weChatAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VXManagerFragmentTest extends AppTest {

    /** The WeChat sheet as the Me tab's "绑定微信" row opens it. */
    private static Dialog openSheet(MainActivity main) {
        main.findViewById(R.id.rb_me).performClick();
        settle(200);
        main.findViewById(R.id.personalManagerLayout).performClick();
        settle(200);
        // The sheet is taken as the current dialog right after the row is tapped and the UI has
        // settled.
        return dialog();
    }

    @Test
    public void rebindingSendsWeChatsCodeAndConfirms() throws Exception {
        signIn(profile());
        installWeChat();
        MainActivity main = open(MainActivity.class);
        Dialog sheet = openSheet(main);
        sheet.findViewById(R.id.bound_tab).performClick();
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("鑫源王磊"));
        sheet.findViewById(R.id.bind_button).performClick();
        assertFalse(sheet.isShowing());
        Intent toWeChat = started();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The state bind tells this reply apart from a login, which uses the state login.
        assertEquals("bind", toWeChat.getStringExtra("_wxapi_sendauth_req_state"));

        WXEntryActivity entry = open(WXEntryActivity.class, weChatAnswers("wx-code-1", "bind"));
        assertTrue(entry.isFinishing());
        Backend.Request bind = request("/v1/bind_wechat/");
        assertEquals("code=wx-code-1", bind.body);
        assertEquals("t1", bind.token);
        waitFor("the confirmation", () -> "绑定成功".equals(toast()));
        // Request defines no equals, so indexOf finds the very objects in the log; the profile
        // reload must come after the bind request.
        assertTrue(Backend.requests().indexOf(Backend.last("/v2/profile/")) > Backend.requests().indexOf(bind));
    }

    @Test
    public void unboundSheetCopiesTheAccountNameAndNeedsWeChat() {
        // With the WeChat avatar and nickname blanked, the profile reads as not bound.
        String unbound = profile().replace("\"https://img.dealer.example/wx_avatar_me.png\"", "\"\"")
                .replace("\"鑫源王磊\"", "\"\"");
        Backend.answer("/muc/v6/cardealers/android/v2/profile/", unbound);
        signIn(unbound);
        MainActivity main = open(MainActivity.class);
        Dialog sheet = openSheet(main);
        sheet.findViewById(R.id.bound_tab).performClick();
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("暂未绑定微信"));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rebind_button).getVisibility());
        sheet.findViewById(R.id.rebind_button).performClick();
        // WeChat is not installed in this test, so the rebind button only toasts and starts
        // nothing.
        assertEquals("未安装微信", toast());
        assertNull(started());

        Dialog again = openSheet(main);
        again.findViewById(R.id.unbound_tab).performClick();
        again.findViewById(R.id.copy_button).performClick();
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the account name on the clipboard and closes the sheet.
        assertEquals("示例车商", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(again.isShowing());
    }
}
