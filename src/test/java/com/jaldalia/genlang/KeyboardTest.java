package com.jaldalia.genlang;

import static com.jaldalia.genlang.PanelMenuTest.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.EditText;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.translate2.ListenerRegistry;
import config.AppConfig;
import config.EventKey;
import data.EventListener;

/** AppHelper.watchKeyboard turns keyboard changes into events; the screen hides and shows its bars. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    // held by the test: the registry keeps its listeners weakly
    final int[] events = {0};
    final EventListener counter = ev -> events[0] += ev.has(EventKey.changed) ? 1 : 0;

    @After
    public void fresh() throws Exception {
        reset();
    }

    /** The input method shows or hides: the window gets new insets with the keyboard's part visible or not (the
     * host has no input method of its own, so its hidden insets state is set as the system would). */
    static void keyboard(acti_alpha a, boolean shown) throws Exception {
        View decor = a.getWindow().getDecorView();
        Object root = View.class.getMethod("getViewRootImpl").invoke(decor);
        Object insets = root.getClass().getMethod("getInsetsController").invoke(root);
        Class<?> state = Class.forName("android.view.InsetsState"), source = Class.forName("android.view.InsetsSource");
        Object s = state.getConstructor(state).newInstance(insets.getClass().getMethod("getState").invoke(insets));
        Object ime = state.getMethod("getOrCreateSource", int.class, int.class)
                .invoke(s, source.getField("ID_IME").getInt(null), WindowInsets.Type.ime());
        source.getMethod("setFrame", int.class, int.class, int.class, int.class)
                .invoke(ime, 0, decor.getHeight() / 2, decor.getWidth(), decor.getHeight());
        source.getMethod("setVisible", boolean.class).invoke(ime, shown);
        insets.getClass().getMethod("onStateChanged", state).invoke(insets, s);
        Method changed = root.getClass().getDeclaredMethod("notifyInsetsChanged");
        changed.setAccessible(true);
        changed.invoke(root);
        idleFor(100);
    }

    static boolean toolbarShown(fg_duo duo, int panel) {
        return duo.getView().findViewById(panel == 1 ? R.id.trans_window__2 : R.id.trans_window__1)
                .findViewById(R.id.lila_window_toolbar).getVisibility() == View.VISIBLE;
    }

    static int bannerSpace(acti_alpha a) {
        return ((ViewGroup.MarginLayoutParams) a.findViewById(R.id.adLayout).getLayoutParams()).bottomMargin;
    }

    @Test
    public void keyboardHidesThenShowsActionBarBannerSpaceAndPanelToolbars() throws Exception {
        reset();
        acti_alpha a = TestApp.start();
        fg_duo duo = TestApp.duo(a);
        int space = bannerSpace(a);
        assertTrue(space > 0);

        keyboard(a, true);
        assertTrue(AppConfig.KeyboardState.visible);
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(0, bannerSpace(a));
        assertFalse(toolbarShown(duo, 0));
        assertFalse(toolbarShown(duo, 1));

        keyboard(a, false);
        assertFalse(AppConfig.KeyboardState.visible);
        assertTrue(a.getSupportActionBar().isShowing());
        assertEquals(space, bannerSpace(a));
        assertTrue(toolbarShown(duo, 0));
        assertTrue(toolbarShown(duo, 1));
    }

    /** One event a change (a further layout with the keyboard still up sends none); in landscape the action bar and
     * banner stay while the panels' toolbars still hide. */
    @Test
    @Config(qualifiers = "land")
    public void eventsOnlyOnChangeAndLandscapeKeepsTheBars() throws Exception {
        reset();
        acti_alpha a = TestApp.start();
        fg_duo duo = TestApp.duo(a);
        ListenerRegistry.addListener(counter);

        keyboard(a, true);
        a.findViewById(R.id.fr_main).requestLayout();
        idleFor(100);
        assertEquals(1, events[0]);
        assertTrue(a.getSupportActionBar().isShowing());
        assertTrue(bannerSpace(a) > 0);
        assertFalse(toolbarShown(duo, 0));

        keyboard(a, false);
        assertEquals(2, events[0]);
        assertTrue(toolbarShown(duo, 0));
    }

    /** A tap on a panel's text lets focus open the keyboard; a drag over it does not. */
    @Test
    public void tapOpensTheKeyboardDragDoesNot() throws Exception {
        reset();
        EditText input = TestApp.duo(TestApp.start()).panels[0].inputField;
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}})
            input.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 10, touch[1], 0));
        assertFalse(input.getShowSoftInputOnFocus());
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_UP, 10}})
            input.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 10, touch[1], 0));
        assertTrue(input.getShowSoftInputOnFocus());
    }
}
