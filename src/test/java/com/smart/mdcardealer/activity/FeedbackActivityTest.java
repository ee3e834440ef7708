/*
 * Tests the feedback form reached from the settings screen. A plain submission posts the chosen
 * category and text as a form-encoded body. A submission with screenshots first fetches an upload
 * signature, uploads each image with PUT, and only then posts the feedback with the images' urls.
 * The submit button's state follows the length of the text. The static feedback helper is the
 * shared way in.
 */
package com.smart.mdcardealer.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelectorActivity;
import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackActivityTest extends AppTest {

    /** Me tab → settings → feedback row → FeedbackActivity. */
    static FeedbackActivity feedback() {
        SystemSetActivity settings = SystemSetJobsTest.settings();
        settings.findViewById(R.id.feedback_layout).performClick();
        return open(FeedbackActivity.class, started());
    }

    @Test
    public void feedbackIsSent() {
        FeedbackActivity feedback = feedback();
        // The check2 option is sent as status=SERVICE in the body.
        feedback.findViewById(R.id.check2).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("刹车有异响，希望尽快处理");
        feedback.findViewById(R.id.submit_btn).performClick();
        String body = request("/android/v1/add_suggestion/").body;
        // The body is form-encoded, so the Chinese text appears as percent-encoded UTF-8 bytes.
        assertTrue(body, body.contains("status=SERVICE") && body.contains("content=%E5%88%B9%E8%BD%A6"));
        waitFor("the screen closed", feedback::isFinishing);
        assertEquals("反馈成功", toast());
    }

    @Test
    public void feedbackWithScreenshotsUploadsThemFirst() throws Exception {
        FeedbackActivity feedback = feedback();
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("列表加载很慢");
        View grid = feedback.findViewById(R.id.rl_img);
        grid.findViewById(R.id.iv_memberAdd).performClick();
        // Two files are answered at once, so both pictures are added in one pick.
        answerPicker(feedback, next(PictureSelectorActivity.class), photo("a.png"), photo("b.png"));
        settle(100);
        // Two pictures plus the add cell make three items in the grid's adapter.
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) grid).getAdapter().getItemCount());

        feedback.findViewById(R.id.submit_btn).performClick();
        // The signature request names the dealer event type before any image is uploaded.
        assertTrue(request("/customer/v1/get_android_signature/").body.contains("event_type=dealer"));
        // Each picture is uploaded with its own PUT, and the feedback post waits for both.
        waitFor("both uploads", () -> Backend.requests().stream().filter(r -> r.method.equals("PUT")).count() == 2);
        waitFor("the feedback", () -> {
            // Idling the main looper lets the finished uploads' callbacks run, which is what sends
            // the feedback post.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return Backend.last("/android/v1/add_suggestion/") != null;
        });
        String body = Backend.last("/android/v1/add_suggestion/").body;
        // With no category chosen the status is SOFT, and image_urls is a bracketed list of
        // single-quoted urls, url-encoded with the first upload's url first.
        assertTrue(body, body.contains("status=SOFT") && body.contains("image_urls=%5B%27https%3A%2F%2Fimg.dealer.example%2Fupload1.png%27%2C%27"));
        waitFor("the screen closed", feedback::isFinishing);
    }

    @Test
    public void submitIsEnabledFromFiveCharacters() {
        FeedbackActivity feedback = feedback();
        EditText content = feedback.findViewById(R.id.feedback_et);
        View submit = feedback.findViewById(R.id.submit_btn);
        assertFalse(submit.isEnabled());
        content.getText().append("太慢了啊"); // typed: the keyboard edits the field's text in place
        assertFalse(submit.isEnabled());
        content.getText().append("！");
        assertTrue(submit.isEnabled());
        // The counter counts characters, not bytes: four Chinese characters plus one punctuation
        // mark read as 5 of 500.
        assertEquals("5/500", ((TextView) feedback.findViewById(R.id.word_count)).getText().toString());
        // Deleting characters 2 to 5 leaves two, below the five-character threshold, so submit is
        // disabled again.
        content.getText().delete(2, 5);
        assertFalse(submit.isEnabled());
    }
}
