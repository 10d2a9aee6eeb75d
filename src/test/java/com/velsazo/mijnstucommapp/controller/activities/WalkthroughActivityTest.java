/*
 * Checks that a signed-in student's first start of the main screen launches the walkthrough.
 * Paging with the next button reaches the last of three slides, where the skip button reads as the
 * continue text and next is hidden. Skipping there finishes the walkthrough, and a later start of
 * the main screen does not launch it again.
 */
package com.velsazo.mijnstucommapp.controller.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    @Test
    public void firstLaunchPagesThroughTheSlidesOnce() {
        TestSupport.signInAsStudent();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = TestSupport.waitForStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), started.getComponent().getClassName());
        WalkthroughActivity walkthrough = TestSupport.launch(started);
        ViewPager slides = walkthrough.findViewById(R.id.vpSlides);
        Button skip = walkthrough.findViewById(R.id.btnSkipSlide);
        Button next = walkthrough.findViewById(R.id.btnNextSlide);
        assertEquals(3, slides.getAdapter().getCount());
        // Two clicks from slide index 0 land on index 2, the last of the three slides counted
        // above.
        next.performClick();
        next.performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(2, slides.getCurrentItem());
        assertEquals(walkthrough.getString(R.string.continue_slide), skip.getText().toString());
        assertTrue(!next.isShown());
        skip.performClick();
        assertTrue(walkthrough.isFinishing());

        // The next start goes straight on.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> true);
        Intent again = shadowOf(walkthrough.getApplication()).getNextStartedActivity();
        // A null result also passes, because the second start may launch no activity at all.
        assertTrue(again == null || !WalkthroughActivity.class.getName().equals(again.getComponent().getClassName()));
    }
}
