/*
 * Tests the staff list opened from the Me tab's row. An admin's profile shows every member, with
 * the admin marker on one row only, and the invitation button. A staff member's profile hides the
 * button. staffList returns only once the last expected member is shown.
 */
package com.smart.mdcardealer.activity;

import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PersonalManagerActivityTest extends AppTest {

    static View staffList(String profile) {
        // meRow gets the profile to sign in with and the row to tap; the intent it returns is the
        // one the staff screen is opened with.
        View root = open(PersonalManagerActivity.class, meRow(profile, R.id.wechatLayout)).getWindow().getDecorView();
        waitFor("the staff list", () -> texts(root).contains("陈静"));
        return root;
    }

    @Test
    public void staffListMarksTheAdminAndOffersTheInvitation() {
        View root = staffList(profile());
        assertTrue(texts(root).containsAll(List.of("员工管理", "王磊", "13800138000", "刘洋", "13800138001", "陈静")));
        View list = root.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, rowWith(list, "王磊").findViewById(R.id.tv_manager).getVisibility());
        assertEquals(View.GONE, rowWith(list, "刘洋").findViewById(R.id.tv_manager).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.add_button).getVisibility());
        // Builds the mini-program card and hands it to the WeChat SDK, which declines here: WeChat is not installed.
        root.findViewById(R.id.add_button).performClick();
    }

    @Test
    public void aStaffMemberGetsNoInvitation() {
        View root = staffList(staffMemberProfile());
        assertEquals(View.GONE, root.findViewById(R.id.add_button).getVisibility());
    }
}
