/*
 * Opens the certification entry for a dealer whose review is pending and checks that it leads to
 * the audit screen, not the form. The screen's action button then goes on to the form and closes
 * itself.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import com.smart.mdcardealer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CertificationAuditActivityTest extends MoneyJobs {

    /** A dealer whose certification is under review taps the certify text and then looks at what was sent. */
    @Test
    public void certificationUnderReviewShowsTheSubmittedForm() {
        MainActivity main = meTab(profile(0, true, "0.00", "0.00"));
        main.findViewById(R.id.certifyText).performClick();
        // The audit screen is told by its "type" extra that it shows a certification.
        Intent audit = next(CertificationAuditActivity.class);
        assertEquals("certification", audit.getStringExtra("type"));

        CertificationAuditActivity screen = open(CertificationAuditActivity.class, audit);
        assertTrue(texts(screen).contains("审核中，请耐心等待"));
        // The action button starts the form and finishes the audit screen.
        screen.findViewById(R.id.action_button).performClick();
        next(CertificationActivity.class);
        assertTrue(screen.isFinishing());
    }
}
