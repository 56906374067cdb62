/*
 * Robolectric tests of the shared helpers: finding the element after a given value in an array, a
 * listener registry that tolerates changes during dispatch, linear mapping between two ranges in
 * both directions, and view helpers for background checks, soft input and sizing in dp.
 */
package app.translate2;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.AppConfig;
import data.EventListener;

/** The rules of the shared helpers: arrays, listeners, values, views. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void nextValueIsFoundByEqualValue() {
        // The match goes by equal value, not identity: boxed 1000 is outside Java's small Integer
        // cache, yet 2000 is still found.
        assertEquals(2000, ArrayUtils.findNextAfter(1000, new Object[] {10, 1000, 2000}));
        assertEquals(1f, ArrayUtils.findNextAfter(0.5f, new Object[] {0.25f, 0.5f, 1f}));
        // The varargs form takes the value first, then the elements to search.
        assertEquals(2.0, ArrayUtils.findNextAfterFirst(1.5, 1.0, 1.5, 2.0));
    }

    @Test
    public void listenersMayLeaveAndJoinFromTheirCallback() {
        // The registry is static and survives between tests, so it is emptied first to keep the
        // call counts exact.
        ListenerRegistry.listeners.clear();
        int[] calls = new int[3];
        EventListener joining = ev -> calls[2]++;
        EventListener staying = ev -> calls[1]++;
        EventListener[] leaving = new EventListener[1];
        // During the first event this listener removes itself and adds joining; the expected
        // counts show joining is not called in that same dispatch.
        leaving[0] = ev -> {
            calls[0]++;
            ListenerRegistry.removeListener(leaving[0]);
            ListenerRegistry.addListener(joining);
        };
        ListenerRegistry.addListener(leaving[0]);
        ListenerRegistry.addListener(staying);
        ListenerRegistry.sendEvent("ping", 1);
        ListenerRegistry.sendEvent("ping", 2);
        // leaving ran once, staying for both events, joining only for the second.
        assertArrayEquals(new int[] {1, 2, 1}, calls);
    }

    @Test
    public void rangesMapFromTheirMinimum() {
        // 15 lies halfway along 10..20, so it maps to 50 on 0..100; the inverse takes 50 back to
        // 15.
        assertEquals(50f, ValueUtils.mapLinear(10f, 20f, 0f, 100f, 15f), 0.001f);
        assertEquals(15f, ValueUtils.mapLinearInverse(10f, 20f, 0f, 100f, 50f), 0.001f);
    }

    @Test
    public void viewsWithoutBackgroundAndResizedViews() {
        FrameLayout parent = new FrameLayout(AppConfig.context);
        View child = new View(AppConfig.context);
        parent.addView(child, 10, 10);
        // A plain View has no background set, which counts as transparent.
        assertTrue(ViewUtils.isTransparentBackground(child));
        EditText text = new EditText(AppConfig.context);
        ViewUtils.setShowSoftInputOnFocus(text, false);
        assertFalse(text.getShowSoftInputOnFocus());

        // Measuring and laying out clears the pending layout request, so the later check shows
        // that setSizeDp itself asked for a new layout.
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
        assertFalse(child.isLayoutRequested());
        ViewUtils.setSizeDp(child, 40, 20);
        assertTrue(child.isLayoutRequested());
    }
}
