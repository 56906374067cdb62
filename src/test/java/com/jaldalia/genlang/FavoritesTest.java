/*
 * Covers the history screen fg_favo end to end. startEnEs prepares the database and an
 * English-to-Spanish pair and starts the app; history seeds three chat rows and opens fg_favo from
 * the options menu. The tests drive the activity menu with pick and a row's popup with rowPick,
 * and read results both from the screen (visibleRows, list children) and from the chat table
 * through table. Actions that create files are answered by result, which hands a cache file back
 * as the document. The static last keeps the started activity so the @After hook can stop a
 * history still on screen.
 */
package com.jaldalia.genlang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.jaldalia.genlang.acti_proto.acti_alpha;
import com.jaldalia.genlang.frag.fg_duo.fg_duo;
import com.jaldalia.genlang.frag.fg_favo.fg_favo;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ChatDb;
import app.favorites.FavoritesTask;
import app.translate.TranslatorWindow;
import app.translate2.DbUtil;
import app.translate2.ListenerRegistry;
import app.translate2.PrefsUtils;

import config.AppConfig;

/** Cards saved from fg_duo, listed and handled in fg_favo. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** Picks an options-menu item as the framework does: the activity's and the screen's menus, then the item. */
    static MenuBuilder pick(Activity a, int id) {
        // A fresh MenuBuilder filled by onCreatePanelMenu holds both the activity's and the
        // visible fragment's items, so an id from either is found. The menu is returned so a
        // caller can reach an item's action view, as the filter tests do with the SearchView.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(id);
        // Fails at once, naming the id, when the current screen does not offer the item.
        assertNotNull("menu item " + id, item);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        TestApp.idle();
        return menu;
    }

    /** Taps one side of a row, then the item of the popup menu that opens, by its id. */
    static void rowPick(fg_favo f, int row, int side, int id) {
        // A manual layout creates the list's child views; without it getChildAt would find no row
        // to click.
        f.listView.layout(0, 0, 1080, 1800);
        // Side 0 taps the row's left half (lay_sub_1); any other value taps the right half.
        f.listView.getChildAt(row).findViewById(side == 0 ? R.id.lay_sub_1 : R.id.lay_sub_2).performClick();
        TestApp.idle();
        // The tap opens a popup window whose content is either the ListView itself or a group
        // holding it as its first child.
        View content = shadowOf(f.getActivity().getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        // Every entry whose item id matches is clicked. An id missing from the popup clicks
        // nothing, and the test fails only at a later assertion.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) list.performItemClick(null, i, 0);
        }
        TestApp.idle();
    }

    /**
     * Set by startEnEs, and null until the first start in this JVM.
     */
    static acti_alpha last;

    /** The host pauses a screen it leaves: stops the history's FavoritesTask when a test ends on it. */
    @After
    public void pauseHistory() {
        // Acts only when the last screen is fg_favo; a test that navigated elsewhere leaves things
        // as they are.
        if (last != null && TestApp.screen(last) instanceof fg_favo) ((fg_favo) TestApp.screen(last)).loaderThread.finish();
    }

    static acti_alpha startEnEs() throws Exception {
        // history screens left by earlier tests of this JVM would answer the activity results too
        ListenerRegistry.listeners.removeIf(r -> ((WeakReference) r).get() instanceof fg_favo);
        // DbUtil.dbPath keeps the path of the JVM's first test, so globo copied the empty database there:
        // copy it to this test's database path as globo would, and open it
        File db = AppConfig.context.getDatabasePath(DbUtil.dbName);
        // When the paths match, the startup copy is already in place. Otherwise the empty asset
        // overwrites this test's file, and the cached helper is dropped so initOnce opens the new
        // file.
        if (!db.getPath().equals(DbUtil.dbPath)) {
            try (InputStream in = AppConfig.context.getAssets().open("app_empty.db")) {
                Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            DbUtil.helper = null;
            DbUtil.initOnce();
        }
        PrefsUtils.putBoolean("first_time_prefs_done", true);
        // Empty text, English to Spanish: every history test starts from an empty duo translating
        // en to es.
        TranslatorWindow.saveLangPair("", "en", "", "es");
        return last = TestApp.start();
    }

    /** Starts the app with three saved cards and opens the history from the activity menu, sorted by time. */
    static fg_favo history(acti_alpha a) {
        // Clears rows left by startup so the history holds exactly these three. Times 1000, 2000
        // and 3000 give the time order hello, hund, chat.
        DbUtil.execute("delete from chat");
        ChatDb.insertChat(1000L, 0, "en", "es", "hello", "hola");
        ChatDb.insertChat(2000L, 1, "de", "en", "hund", "dog");
        ChatDb.insertChat(3000L, 0, "fr", "de", "chat", "katze");
        // Index 0 is the time order, as the first assertion of the sort test shows.
        fg_favo.sortIndex = 0;
        pick(a, R.id.fg_favo);
        return (fg_favo) TestApp.screen(a);
    }

    static List<String> table(String column) {
        List<String> out = new ArrayList<>();
        // Reads the table itself, ordered by time, so stored rows can be checked apart from the
        // screen's sort and filter.
        for (Object row : DbUtil.queryList("select * from chat order by time")) out.add((String) ((Map) row).get(column));
        return out;
    }

    static String shown(fg_favo f, String key) {
        StringBuilder sb = new StringBuilder();
        // Joins one key's values over the rows now shown, separated by spaces; an empty list gives
        // "".
        for (Object row : f.visibleRows) sb.append(((Map) row).get(key)).append(' ');
        return sb.toString().trim();
    }

    static File result(acti_alpha a, int requestCode, String name) {
        // Takes the next activity started for a result, checks its request code and that it asks
        // to create a document, then answers with a file URI in the cache dir, so whatever the app
        // writes lands in the returned file.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, r.intent.getAction());
        File out = new File(a.getCacheDir(), name);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        // Idling lets the app handle the result before the caller reads the file.
        TestApp.idle();
        return out;
    }

    @Test
    public void saveCardsListThemAndDeleteOne() throws Exception {
        acti_alpha a = startEnEs();
        fg_duo duo = TestApp.duo(a);
        DbUtil.execute("delete from chat");
        // Each word is typed into panel 0, then the test waits until panel 1 shows its translation
        // before saving; the toast names the saved text.
        for (String[] w : new String[][]{{"hello", "hola"}, {"dog", "perro"}}) {
            duo.panels[0].inputField.requestFocus();
            duo.panels[0].inputField.setText(w[0]);
            assertTrue(TestApp.waitFor(() -> duo.panels[1].getInputText().equals(w[1])));
            pick(a, R.id.menu_translate__save_card);
            assertEquals("Saved to history :\n" + w[0], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("[hello, dog]", table("from_txt").toString());
        assertEquals("[es, es]", table("to_xx").toString());

        pick(a, R.id.fg_favo);
        fg_favo favo = (fg_favo) TestApp.screen(a);
        ListView list = favo.listView;
        list.layout(0, 0, 1080, 1800);
        // Two children, one for each saved card.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("hello", ((TextView) row.findViewById(R.id.fgfavofromtv1)).getText().toString());
        assertEquals("hola", ((TextView) row.findViewById(R.id.fgfavotoview2)).getText().toString());
        assertEquals("English", ((TextView) row.findViewById(R.id.fgfavoleftlab1)).getText().toString());
        assertEquals("Spanish", ((TextView) row.findViewById(R.id.fgfavoleftlab2)).getText().toString());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.flag2)).getDrawable());
        assertEquals("perro", ((TextView) list.getChildAt(1).findViewById(R.id.fgfavotoview2)).getText().toString());
        // FavoritesTask shows the listen icons once it found the languages can be played
        assertTrue(TestApp.waitFor(() -> row.findViewById(R.id.favospeakbtn2).getVisibility() == View.VISIBLE));

        // Deleting from the first row's left side asks for confirmation first; the positive button
        // removes hello from both the list and the table.
        rowPick(favo, 0, 0, R.id.favdeleteitem);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("dog", shown(favo, "from_txt"));
        assertEquals("[dog]", table("from_txt").toString());
    }

    @Test
    public void rowMenuFilesBigTextAndPhrasebook() throws Exception {
        acti_alpha a = startEnEs();
        fg_favo f = history(a);
        // audio is handed over from cache/cache-files/transfers, whose parent only a text export makes
        // (FileCopier.getAppCacheFile uses mkdir)
        pick(a, R.id.opt_favo_export_file);
        // This export is answered only so the text file is written; its content is checked in
        // exportTextToShareClipboardAndFile.
        result(a, 40, "export.txt");
        // Saving row 0's right-side audio asks for a document with request code 41; the file is
        // filled asynchronously, hence the wait.
        rowPick(f, 0, 1, R.id.favsaverowitem);
        File audio = result(a, 41, "audio.mp3");
        assertTrue(TestApp.waitFor(() -> audio.length() > 0));
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // The empty loop before this drained the started-activity queue, so the next activity is
        // the one the play item starts, wrapping an audio share in EXTRA_INTENT.
        rowPick(f, 0, 0, R.id.favplayitem);
        assertTrue(TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        rowPick(f, 0, 0, R.id.favscreenshotitem);
        // A screenshot of the row is answered with request code 60 and must give a non-empty file.
        assertTrue(result(a, 60, "shot.jpg").length() > 0);

        // Row 1 is hund/dog (time 2000). Its big text joins the sides with " = " lines, unlike the
        // duo's "=" line.
        rowPick(f, 1, 0, R.id.favbigtext);
        TextView big = TestApp.screen(a).requireView().findViewById(R.id.big_text_edit);
        assertEquals("hund\n = \ndog", big.getText().toString());
        a.onBackPressed();

        // After going back, the history is looked up again from the screen. Copying row 1's right
        // side puts the tapped side (en, dog) into panel 0 and the other side into panel 1.
        rowPick((fg_favo) TestApp.screen(a), 1, 1, R.id.favcopytocontact);
        fg_duo duo = TestApp.duo(a);
        assertEquals("en dog de hund", duo.panels[0].langCode + " " + duo.panels[0].getInputText() + " "
                + duo.panels[1].langCode + " " + duo.panels[1].getInputText());

        // a second visit: only the history on screen answers the file picker, the one in the back stack is gone
        // from the registry
        assertEquals(0, ListenerRegistry.listeners.stream().filter(r -> ((WeakReference) r).get() instanceof fg_favo).count());
        // Opening the history again registers only the new fg_favo, so the audio result with code
        // 41 reaches just that one.
        pick(a, R.id.fg_favo);
        fg_favo second = (fg_favo) TestApp.screen(a);
        assertEquals(1, ListenerRegistry.listeners.stream().filter(r -> ((WeakReference) r).get() == second).count());
        rowPick(second, 1, 1, R.id.favsaverowitem);
        File again = result(a, 41, "audio2.mp3");
        assertTrue(TestApp.waitFor(() -> again.length() > 0));
    }

    @Test
    public void sortCyclesAndFilterTermsMatchEitherSide() throws Exception {
        acti_alpha a = startEnEs();
        fg_favo f = history(a);
        // Time order: hello at 1000, hund at 2000, chat at 3000.
        assertEquals("hello hund chat", shown(f, "from_txt"));
        // Each sort pick moves to the next order, with a toast naming it. By original text: chat,
        // hello, hund. By result text (dog, hola, katze): hund, hello, chat. Then back to time.
        String[] orders = {"chat hello hund", "hund hello chat", "hello hund chat"};
        int[] words = {R.string.letschat_sort_byorig, R.string.letschat_sort_byresult, R.string.letschat_sort_bytime};
        for (int i = 0; i < 3; i++) {
            pick(a, R.id.opt_favo_sort);
            assertEquals(orders[i], shown(f, "from_txt"));
            assertEquals("Sort order:\n" + a.getString(words[i]), ShadowToast.getTextOfLatestToast());
        }
        // The filter item's action view is a SearchView; a new query shows its effect once the
        // looper idles.
        SearchView search = (SearchView) pick(a, R.id.opt_favo_filter).findItem(R.id.opt_favo_filter).getActionView();
        // Each pair is a query and the expected rows. "HOL" finds hola regardless of case. "katze
        // dog" finds any row with either term on either side (hund, chat). "zz" finds nothing and
        // gives "". An empty query brings back all three.
        String[][] cases = {{"HOL", "hello"}, {"katze  dog", "hund chat"}, {"zz", ""}, {"", "hello hund chat"}};
        for (String[] c : cases) {
            search.setQuery(c[0], false);
            TestApp.idle();
            assertEquals(c[0], c[1], shown(f, "from_txt"));
            // The adapter's count must follow visibleRows after every query.
            assertEquals(f.visibleRows.size(), f.listView.getAdapter().getCount());
        }
    }

    @Test
    public void exportTextToShareClipboardAndFile() throws Exception {
        acti_alpha a = startEnEs();
        fg_favo f = history(a);
        // Each card is "[from]  text\n=\n[to]  text", cards are separated by a dashed line, and
        // the expected order chat, hello, hund differs from the screen's time order.
        String expected = "[fr]  chat\n=\n[de]  katze\n\n --------------- \n\n"
                + "[en]  hello\n=\n[es]  hola\n\n --------------- \n\n"
                + "[de]  hund\n=\n[en]  dog\n\n";
        // The plain export both starts a share with the text and copies it to the clipboard; the
        // same text is then written to a file through request code 40.
        pick(a, R.id.opt_favo_export);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, cm.getPrimaryClip().getItemAt(0).getText().toString());

        pick(a, R.id.opt_favo_export_file);
        assertEquals(expected, new String(Files.readAllBytes(result(a, 40, "export.txt").toPath()), "UTF-8"));
    }

    @Test
    public void swapTurnsRowInListAndTable() throws Exception {
        acti_alpha a = startEnEs();
        fg_favo f = history(a);
        // Swapping row 1 (hund/dog) flips every per-side field of the shown row: text, language
        // code, flag and name. Only that row changes in the table.
        rowPick(f, 1, 0, R.id.favswapitem);
        Map row = (Map) f.visibleRows.get(1);
        assertEquals("dog en us English hund de de German", row.get("from_txt") + " " + row.get("from_xx") + " "
                + row.get("from_flag") + " " + row.get("from_name") + " " + row.get("to_txt") + " " + row.get("to_xx")
                + " " + row.get("to_flag") + " " + row.get("to_name"));
        assertEquals("[hello, dog, chat]", table("from_txt").toString());
        // The swapped row's to_xx becomes de, while the other rows keep es and de.
        assertEquals("[es, de, de]", table("to_xx").toString());
        f.listView.layout(0, 0, 1080, 1800);
        assertEquals("dog", ((TextView) f.listView.getChildAt(1).findViewById(R.id.fgfavofromtv1)).getText().toString());
        // a search starts from the swapped row too
        ((SearchView) pick(a, R.id.opt_favo_filter).findItem(R.id.opt_favo_filter).getActionView()).setQuery("dog", false);
        TestApp.idle();
        assertEquals("dog", shown(f, "from_txt"));
    }

    /** The history's listen-icon task ends once its history is gone. */
    @Test
    public void listenTaskEndsWhenItsHistoryIsGone() {
        // Set up without a history, run must return on this thread; the test passes only by
        // reaching its end.
        FavoritesTask task = new FavoritesTask();
        task.setup(null, "task_favo");
        task.run();
    }

    @Test
    public void clearAsksThenEmptiesListAndTable() throws Exception {
        acti_alpha a = startEnEs();
        fg_favo f = history(a);
        // The clear item asks first. The negative button keeps all three rows in the list and the
        // table, and the positive one empties both.
        pick(a, R.id.opt_favo_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        assertEquals(3, f.visibleRows.size());
        assertEquals(3, table("time").size());
        pick(a, R.id.opt_favo_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(0, f.listView.getAdapter().getCount());
        assertEquals(0, table("time").size());
    }
}
