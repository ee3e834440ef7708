/*
 * Tests the member profile screen in its two roles. Opened from the Me tab, it is the signed-in
 * user's own profile, whose avatar and name can be changed. Opened from the staff list, it is a
 * staff member's profile, and only an admin viewing someone else gets the remove and hand-over
 * actions. myProfile and staffProfile reach the screen the way the app does and wait for the
 * member's details to load. member sets the details answer that the staff tests read.
 * SessionManager.isAdmin is shared state, and the hand-over clears it.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.session.SessionManager;

import org.junit.Test;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MeActivityTest extends AppTest {

    /** Me tab → profile row → MeActivity, as the app opens it, with the member's details shown. */
    static MeActivity myProfile() {
        Intent intent = meRow(R.id.profileLayout);
        assertEquals(MeActivity.class.getName(), intent.getComponent().getClassName());
        MeActivity profile = open(MeActivity.class, intent);
        // Waiting on the mobile number among the texts means the details request has been answered
        // and bound.
        waitFor("the member's details", () -> texts(profile.getWindow().getDecorView()).contains("13800138000"));
        return profile;
    }

    /** Logged in with the given profile, Me tab → staff management → the named member's row → MeActivity. */
    static MeActivity staffProfile(String profileJson, String name) {
        PersonalManagerActivity staff = open(PersonalManagerActivity.class, meRow(profileJson, R.id.wechatLayout));
        View root = staff.getWindow().getDecorView();
        waitFor("the staff list", () -> texts(root).contains(name));
        // rowWith finds the list row showing the name; clicking it starts MeActivity with a from
        // extra naming the staff screen.
        rowWith(root.findViewById(R.id.recycler_view), name).performClick();
        Intent intent = started();
        assertEquals("PersonaManagerActivity", intent.getStringExtra("from"));
        MeActivity profile = open(MeActivity.class, intent);
        // Staff profiles are waited on by the company name, since each member's mobile number
        // differs.
        waitFor("the member's details", () -> texts(profile.getWindow().getDecorView()).contains("北京鑫源二手车行"));
        return profile;
    }

    static MeActivity staffProfile(String name) {
        return staffProfile(profile(), name);
    }

    @Test
    public void myProfileShowsDetailsAndSavesNewAvatar() throws Exception {
        MeActivity profile = myProfile();
        // The own profile requests its details with user_id 1.
        assertTrue(request("/users/v1/cust_user_detail/").body.contains("\"user_id\":1"));
        List<String> texts = texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("王磊", "北京鑫源二手车行", "管理员", "1")));
        // The own profile shows no admin actions.
        assertEquals(View.GONE, profile.findViewById(R.id.admin_layout).getVisibility());

        profile.findViewById(R.id.avatar_image).performClick();
        request("/customer/v1/get_android_signature/");
        Intent picker = started();
        assertTrue(picker.getComponent().getClassName(), picker.getComponent().getClassName().startsWith("com.luck.picture.lib.PictureSelector"));
        settle(1000); // the signature's answer readies the uploader
        // The picked photo is uploaded with PUT to a .png path. Its url is then saved together
        // with the current name in one edit request.
        answerPicker(profile, picker, photo("me.png"));
        Backend.Request edit = request("/users/v1/cust_user_edit/");
        assertTrue(edit.body, edit.body.contains("\"avatar_url\":\"https://img.dealer.example/upload1.png\""));
        assertTrue(edit.body, edit.body.contains("\"name\":\"王磊\""));
        assertTrue(Backend.requests().stream().anyMatch(r -> r.method.equals("PUT") && r.path.endsWith(".png")));
    }

    @Test
    public void changeNameSavesAndCloses() {
        MeActivity profile = myProfile();
        profile.findViewById(R.id.name_layout).performClick();
        ChangeNameActivity change = open(ChangeNameActivity.class, started());
        EditText name = change.findViewById(R.id.name);
        View save = change.findViewById(R.id.confirm);
        assertEquals("王磊", name.getText().toString());
        // Save is enabled only when the name is non-empty and differs from the current one: both
        // the unchanged and the empty name disable it.
        assertFalse(save.isEnabled());
        name.setText("王小磊");
        assertTrue(save.isEnabled());
        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("王小磊");
        // The reset comes right before saving, so the edit request read next comes from this save.
        Backend.reset();
        save.performClick();
        Backend.Request edit = request("/users/v1/cust_user_edit/");
        // The name edit sends only user_id and name, in that order, without an avatar.
        assertEquals("{\"user_id\":1,\"name\":\"王小磊\"}", edit.body);
        waitFor("the screen closed", change::isFinishing);
    }

    /** The stand-in's answer for one member's details. */
    static void member(int id, String name, String mobile, boolean admin) {
        // id_admin is written as a bare JSON boolean. The company name is fixed, and it is the
        // text staffProfile waits for.
        Backend.answer("/muc/v6/users/v1/cust_user_detail/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"id\":" + id
                + ",\"name\":\"" + name + "\",\"mobile\":\"" + mobile + "\",\"id_admin\":" + admin
                + ",\"company_info\":{\"name\":\"北京鑫源二手车行\"}}}");
    }

    @Test
    public void adminRemovesStaffMemberAndHandsOverAdmin() {
        member(2, "刘洋", "13800138001", false);
        MeActivity profile = staffProfile("刘洋");
        // The signed-in profile is an admin, so another member's profile shows the admin actions.
        assertTrue(SessionManager.isAdmin);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.admin_layout).getVisibility());
        profile.findViewById(R.id.remove_btn).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定移除该员工？"));
        dialog().findViewById(R.id.submit_btn).performClick();
        // After the dialog's confirm, removal unbinds member 2 from the company, then closes the
        // screen with a success toast.
        assertTrue(request("/users/v1/cust_user_unbind_company/").body.contains("\"user_id\":2"));
        waitFor("the screen closed", profile::isFinishing);
        assertEquals("操作成功", toast());

        member(3, "陈静", "13800138002", false);
        profile = staffProfile("陈静");
        profile.findViewById(R.id.transfer_btn).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("此操作无法撤销，操作后需重新登录"));
        dialog().findViewById(R.id.submit_btn).performClick();
        // Hand-over sends the new admin's id as cust_id 3; once it is done, the session no longer
        // counts the user as admin.
        assertTrue(request("/cardealers/v1/transfer_admin_user/").body.contains("\"cust_id\":3"));
        waitFor("the screen closed", profile::isFinishing);
        assertFalse(SessionManager.isAdmin);
    }

    @Test
    public void onlyTheAdminGetsStaffActions() {
        // The admin's own row: no actions on oneself.
        MeActivity profile = staffProfile("王磊");
        assertEquals(View.GONE, profile.findViewById(R.id.admin_layout).getVisibility());

        // After logging out, staff member 刘洋 logs in and looks at the admin: no actions, nothing editable.
        SessionManager.clearLoginData(app());
        profile = staffProfile(staffMemberProfile(), "王磊");
        assertEquals(View.GONE, profile.findViewById(R.id.admin_layout).getVisibility());
        // A non-admin viewer also finds the avatar and name rows disabled.
        assertFalse(profile.findViewById(R.id.avatar_image).isEnabled());
        assertFalse(profile.findViewById(R.id.name_layout).isEnabled());
    }
}
