/*
 * Shows saved translation pairs from the chat table as a list, with sorting, text filtering,
 * per-row speech and sharing, and export to the clipboard or a file. loadRows turns a database
 * cursor into row maps kept in allRows, the full set. filterRows copies the rows that match the
 * search terms into visibleRows, which the FavoritesAdapter displays, so every position taken by a
 * row action indexes visibleRows. Requests that open a document picker store what they need in
 * pendingSpeakBundle or pendingImageIndex, and the result comes back through onEvent by request
 * code 40, 41 or 60. Sort index and voice state are static, so they outlast one instance of the
 * fragment.
 */
package com.jaldalia.genlang.frag.fg_favo;

import app.translate.TranslatorWindow;

import androidx.navigation.Navigation;

import app.favorites.FavoritesAdapter;

import app.favorites.FavoritesTask;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import app.core.ChatDb;

import com.jaldalia.genlang.R;
import com.jaldalia.genlang.acti_proto.acti_alpha;

import config.AppConfig;
import config.EventKeys;
import config.ExtraKeys;
import config.RawResources;

import data.ChatCursor;
import data.EventListener;
import data.ParamMap;
import data.SpeechParams;

import app.translate2.ArrayUtils;
import app.translate2.AudioCacheHelper;
import app.translate2.Clipboard;
import app.translate2.TimeUtils;
import app.translate2.DbUtil;
import app.translate2.FileCopier;
import app.translate2.ListenerRegistry;
import app.translate2.LocaleFlags;
import app.translate2.MapListSorter;
import app.translate2.MessageUtils;
import app.translate2.PrefsUtils;
import app.translate2.ResourceUtils;
import app.translate2.AppRater;
import app.translate2.ThemeColors;
import app.translate2.StringUtils;
import app.translate2.TextToSpeechManager;
import app.translate2.TransUtil;
import app.translate2.AppHelper;
import app.translate2.ViewUtils;

import lang.LangUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Registers in ListenerRegistry while its views exist and gets the app's events through onEvent.
 */
public class fg_favo extends Fragment implements EventListener {

    private View rootView;

    /**
     * Rows that pass the current search, in list order. This is the list the adapter shows. After
     * loadRows it holds the same maps as allRows. After filterRows it holds copies of them.
     */
    public ArrayList visibleRows;
    /**
     * Every row read by the last loadRows, in query order. Filtering always starts from this list.
     */
    public ArrayList allRows;
    public ListView listView;

    public FavoritesAdapter rowAdapter;
    public FavoritesTask loaderThread;

    /**
     * Stays null until the first applyFilter. filterRows lowercases and normalizes this array in
     * place, so later runs see the normalized terms.
     */
    public String[] searchTerms;
    protected Long lastRefreshTime = 0L;
    /**
     * When true, setupRowViews applies initialQuery as soon as the list is built.
     */
    public static boolean searchOnStart = true;
    public static String initialQuery = "";
    /**
     * Static, so a reopened fragment keeps the last chosen order. cycleSortOrder moves it through
     * the values in sortOptions.
     */
    public static int sortIndex = 0;
    public static Object[] sortOptions = new Object[]{0, 1, 2};
    private String sortColumn;
    /**
     * Each index maps to a "key" with the SQL column list placed after "order by" and a "word"
     * with the label's string resource. For example, "from_txt,from_xx" gives "order by
     * from_txt,from_xx".
     */
    public static ParamMap columnKeys = new ParamMap()
            .define(2, null, "key", "word", "time", R.string.letschat_sort_bytime, "from_txt,from_xx", R.string.letschat_sort_byorig, "to_txt,to_xx", R.string.letschat_sort_byresult);

    /**
     * Language code and list position of the last playback started by onRowAction. "" and -1 mean
     * nothing has been played yet.
     */
    public static String currentVoiceLang = "";
    public static int currentVoiceIndex = -1;

    /**
     * Side, text and language of the row whose audio is being saved. saveRowAudio sets it and
     * onEvent reads it for request code 41.
     */
    public ParamMap pendingSpeakBundle;
    /**
     * Position in visibleRows of the row whose image is being saved. pickImageForRow sets it and
     * onEvent reads it for request code 60.
     */
    private int pendingImageIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    //------------------------------------------------------- onCreateView ---------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fg_favo, container, false);

        // The empty database asset is copied only when no database file exists yet. This happens
        // before initOnce and the queries in setupRowViews.
        if (!DbUtil.databaseExists()) {
            DbUtil.copyAsset("app_empty.db");
        }
        DbUtil.initOnce();

        setupToolbar();

        // setupRowViews must run after rootView is inflated, because it looks up the ListView in
        // it.
        setupUi();
        setupRowViews();

        // Records this class as the current fragment in AppConfig.ActivitySlot.
        AppConfig.ActivitySlot.currentFragment = this.getClass();

        return rootView;
    }

    // ------------------------------------------------ setupToolbar --------------------------------------
    public void setupToolbar() {
    }

    //------------------------------------------------------- setupUI -------------------------------
    public void setupUi() {
        setupListHeader();
    }

    //------------------------------------------------------ setupListHeader ---------------------------------
    public void setupListHeader() {
    }

    fg_favo self() {
        return this;
    }

    // ------------------------------------------------ setupRowViews --------------------------------------
    public void setupRowViews() {

        // Paired with removeListener in onDestroyView.
        ListenerRegistry.addListener(this);

        // Built from the static sortIndex, so the first query uses the order chosen last time.
        sortColumn = columnKeys.getColumnName(sortIndex, "key");

        // Both lists must exist before loadRows, which clears and fills them.
        allRows = new ArrayList();
        visibleRows = new ArrayList();

        listView = rootView.findViewById(R.id.chatfav_listview);

        String sq = "select * from chat order by " + sortColumn;
        ChatCursor c = DbUtil.queryList(sq);
        loadRows(c);

        refreshListenStates();
        rowAdapter = new FavoritesAdapter(self(), visibleRows);

        listView.setAdapter(rowAdapter);

        // With the default initialQuery of "", the filter becomes [""], which matches every row.
        // visibleRows then holds copies of all rows.
        if (searchOnStart) {
            applyFilter(initialQuery);
        }
        // Selects the last row so the list opens at its end.
        scrollToEnd();
    }

    // ----------------------------------------------onEvent -----------------------------------------
    @Override
    public void onEvent(ParamMap bundle) {

        // Handles only events that carry new_data_tag, which bring the request code, result code
        // and returned Intent of a finished picker. A missing Intent, such as from a cancelled
        // picker, ends handling.
        if (bundle.has(ExtraKeys.new_data_tag)) {

            int requestCode = bundle.getInt(ExtraKeys.request_code);
            int resultCode = bundle.getInt(ExtraKeys.result_code);
            Intent data = (Intent) bundle.get(ExtraKeys.intent);
            if (data == null) return;

            // Code 40 comes from exportToFile. The text in "temp_save.txt", the same name
            // exportToFile passed to createTextDocument, is saved to the chosen uri.
            if (resultCode == Activity.RESULT_OK && (requestCode == 40)) {
                Uri uri = data.getData();
                FileCopier.saveAndNotify(getHostActivity(), "temp_save.txt", uri, true);
            }
            // Code 41 comes from saveRowAudio. The text and language come from the bundle stored
            // there, not from the current row.
            if (resultCode == Activity.RESULT_OK && (requestCode == 41)) {
                Uri uri = data.getData();
                String text = pendingSpeakBundle.getString("text");
                String langxx = pendingSpeakBundle.getString("lang_xx");

                SpeechParams speakParams = new SpeechParams(RawResources.src_net, langxx);
                // The engine is read from the preference "voice_" plus the code; for "de" the key
                // is "voice_de".
                String engine = PrefsUtils.getString("voice_" + langxx, "");
                speakParams.load(engine, langxx, "inet_engine");
                // Network audio is used only when the configured engine is inet_engine and
                // TransUtil reports the language available. Every other case goes through
                // TextToSpeechManager. onRowAction and shareRowVoice make the same choice.
                if (speakParams.engine.equals("inet_engine") && TransUtil.isLangAvailable(langxx)) {
                    AudioCacheHelper.saveAudio(getHostActivity(), text, langxx, uri, true);
                } else {
                    TextToSpeechManager.saveToAppCache(text, speakParams, uri, new ParamMap("menu save mp3 done", Boolean.TRUE));
                }
            }
            // Code 60 comes from pickImageForRow. The row image is drawn into the chosen file.
            if (resultCode == Activity.RESULT_OK && (requestCode == 60)) {
                Uri uri = data.getData();
                saveRowImage(uri, pendingImageIndex);

            }
        }
    }

    //======================================== onResume ======================================================
    @Override
    public void onResume() {
        super.onResume();

        // A new task is made on every resume and paused in onPause, which relies on onResume having run
        // first.
        loaderThread = new FavoritesTask();
        loaderThread.setup(this, "task_favo");
        loaderThread.start();
    }

    @Override
    public void onPause() {
        // Ends the task started in onResume.
        loaderThread.finish();
        super.onPause();
    }

    // Leaves the registry with its views, as fg_duo does when it goes, so a History in the back
    // stack no longer answers the app's events.
    @Override
    public void onDestroyView() {
        ListenerRegistry.removeListener(this);
        super.onDestroyView();
    }

    // Releases the speech output when the fragment goes away.
    @Override
    public void onDetach() {
        super.onDetach();
        TextToSpeechManager.stopSpeech();
    }

    //---------------------------------------- loadChat --------------------------------------
    public void loadChat(String orderBy) {

        // Keeps sortColumn in step with the order actually used.
        sortColumn = orderBy;
        // loadRows replaces both lists. Any earlier swaps or deletions show only as far as the
        // database reflects them.
        ChatCursor c = DbUtil.queryList("select * from chat order by " + orderBy);
        loadRows(c);
        // The current search stays applied to the reloaded rows.
        if (searchTerms != null)
            filterRows();

        // The adapter must be told after the lists change, or the ListView keeps showing stale
        // rows.
        rowAdapter.notifyDataSetChanged();
    }

    //---------------------------------------- getLangCode ------------------------------------
    public String getLangCode(int index, int side) {
        // Side 0 gives from_xx. Any other value gives to_xx. index is a position in visibleRows.
        HashMap row = (HashMap) visibleRows.get(index);

        if (side == 0) return (String) row.get("from_xx");
        else return (String) row.get("to_xx");
    }

    //---------------------------------------- getText ---------------------------------------
    public String getText(int index, int side) {
        String text = "";
        HashMap row = (HashMap) visibleRows.get(index);

        // Side 0 gives from_txt. Any other value gives to_txt.
        if (side == 0) text = (String) row.get("from_txt");
        else text = (String) row.get("to_txt");
        return text;
    }

    //---------------------------------------- otherSide -------------------------------------
    public int otherSide(int side) {
        // 0 gives 1, and every other value gives 0.
        if (side == 0) return 1;
        else return 0;
    }

    //---------------------------------------- showItemMenu -------------------------------
    public void showItemMenu(View anchorView, int position, int side) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchorView);

        // The lambda captures position and side, so the menu acts on the row it was opened for.
        popupMenu.setOnMenuItemClickListener((item) -> onItemMenuSelected(position, side, item));
        popupMenu.inflate(R.menu.itempopmenu);
        popupMenu.show();
    }

    //---------------------------------------- onRowAction -------------------------------
    // Handles taps on the speaker icons and the text parts of a row.
    public void onRowAction(View view, String action, int position, Long time) {
        // All four fields are read from visibleRows at the tapped position, so position must be a
        // visible-list index.
        HashMap row = (HashMap) visibleRows.get(position);
        String toTxt = (String) row.get("to_txt");
        String toXx = (String) row.get("to_xx");
        String fromTxt = (String) row.get("from_txt");
        String fromXx = (String) row.get("from_xx");

        // Because only the language code and position are recorded, not the side, a row whose two
        // sides have the same code treats a tap on either speaker as a stop while audio is
        // playing.
        if (action.equals("listen_to")) {
            // a second tap on the row that is still speaking only stops it
            if (currentVoiceLang.equals(toXx) && currentVoiceIndex == position && TextToSpeechManager.stopIfBusy()) {
                return;
            }
            // Recorded so the next tap on this side and row can be recognised as a stop request.
            currentVoiceLang = toXx;
            currentVoiceIndex = position;
            // Any other playback is stopped before the new one starts. The check above calls
            // stopIfBusy only when both code and position match.
            TextToSpeechManager.stopIfBusy();
            AppHelper.autoLowerVolume(0.5F, 3, 15, 5);

            SpeechParams speakParams = new SpeechParams(RawResources.src_net, toXx);
            speakParams.load(PrefsUtils.getString("voice_" + toXx, ""), toXx, "inet_engine");
            if (speakParams.engine.equals("inet_engine") && TransUtil.isLangAvailable(toXx)) {
                AudioCacheHelper.loadAudioAsync(toTxt, toXx);
            } else {
                TextToSpeechManager.speak(toTxt, speakParams, null);
            }
        }
        // Mirrors listen_to with the source text and code, and shares the same recorded voice
        // state.
        if (action.equals("listen_from")) {
            if (currentVoiceLang.equals(fromXx) && currentVoiceIndex == position && TextToSpeechManager.stopIfBusy()) {
                return;
            }
            currentVoiceLang = fromXx;
            currentVoiceIndex = position;
            TextToSpeechManager.stopIfBusy();
            AppHelper.autoLowerVolume(0.5F, 3, 15, 5);

            SpeechParams speakParams = new SpeechParams(RawResources.src_net, fromXx);
            speakParams.load(PrefsUtils.getString("voice_" + fromXx, ""), fromXx, "inet_engine");
            if (speakParams.engine.equals("inet_engine") && TransUtil.isLangAvailable(fromXx)) {
                AudioCacheHelper.loadAudioAsync(fromTxt, fromXx);
            } else {
                TextToSpeechManager.speak(fromTxt, speakParams, null);
            }
        }
        // lay_sub_1 opens the item menu for side 0, and lay_sub_2 for side 1. An action string
        // matching no branch does nothing.
        if (action.equals("lay_sub_1")) {
            showItemMenu(view, position, 0);
        }
        if (action.equals("lay_sub_2")) {
            showItemMenu(view, position, 1);
        }
    }

    //---------------------------------------- splitSearchTerms ------------------------------
    public void splitSearchTerms(String searchTermsIn) {
        // Three passes collapse runs of up to eight spaces: 8 → 4 → 2 → 1. Leading and trailing
        // spaces are trimmed, so " tea" gives ["tea"]; only an empty filter gives [""], which
        // matches every row.
        String terms = searchTermsIn.replace("  ", " ");
        terms = terms.replace("  ", " ");
        terms = terms.replace("  ", " ");
        // A run of nine or more spaces can leave two spaces after the three passes. For example,
        // nine become 5, then 3, then 2. The split then yields an empty term, which matches every
        // row.
        searchTerms = terms.trim().split(" ");

    }

    //---------------------------------------- applyFilter -------------------------------
    public void applyFilter(String filter) {
        // Order matters: the terms are split before filtering, and the adapter is notified after
        // visibleRows is rebuilt.
        splitSearchTerms(filter);
        filterRows();
        refreshList();
    }

    //---------------------------------------- onCreateOptionsMenu ---------------------------
    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.opt_favo_overall, optionsMenu);

        MenuItem filtermenuitem = optionsMenu.findItem(R.id.opt_favo_filter);
        SearchView searchView = (SearchView) filtermenuitem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // TextUtils.isEmpty treats null and "" alike, so a cleared search box applies ""
                // and shows every row.
                if (TextUtils.isEmpty(newText)) {
                    applyFilter("");
                } else {
                    applyFilter(newText);
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling. Filtering
                // already happens on each text change.
                return false;
            }
        });
    }

    // ---------------------------------------- onOptionsItemSelected -------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.opt_favo_sort) {
            cycleSortOrder();
            return true;
        }
        if (id == R.id.opt_favo_clear) {
            showClearDialog();
            return true;
        }
        // Copies the full export text to the clipboard and also opens a share with the export
        // title.
        if (id == R.id.opt_favo_export) {
            String textToSend = buildExportText();
            Clipboard.copy(textToSend);
            AppRater.shareText(getHostActivity(), LocaleFlags.getStringOrEmpty(R.string.hist_export_title), textToSend);
            return true;
        }
        if (id == R.id.opt_favo_export_file) {
            exportToFile();
            return true;
        }

        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // -------------------------------------- exportToFile ----------------------------------------
    public void exportToFile() {
        String text = buildExportText();
        // The name is the default-name string, a space, TimeUtils.nowString() and ".txt". Code 40
        // brings the result back through onEvent.
        String initialFilename = ResourceUtils.getStringById(R.string.history_filename_default) + " " + TimeUtils.nowString() + ".txt";
        FileCopier.createTextDocument(getHostActivity(), initialFilename, "temp_save.txt", text, 40);
    }

    //--------------------------------------- buildExportText ---------------------------------------
    public String buildExportText() {
        // Reads the whole table, ignoring the current search and sort, ordered by the key at index
        // 1 of columnKeys.
        ChatCursor chatCursor = DbUtil.queryList("select * from chat order by " + columnKeys.getColumnName(1, "key"));

        StringBuilder finaltext = new StringBuilder();
        String divider = " --------------- ";

        // Runs size times. An empty table gives "".
        for (int j = 0; j <= chatCursor.size() - 1; j++) {
            ParamMap row = chatCursor.getRow(j);
            String from_xx = row.getString("from_xx");
            String to_xx = row.getString("to_xx");
            String from_txt = row.getString("from_txt");
            String to_txt = row.getString("to_txt");
            // A row from de "Hallo" to en "Hello" becomes "[de]  Hallo\n=\n[en]  Hello\n\n".
            finaltext.append("[")
                    .append(from_xx)
                    .append("]")
                    .append("  ")
                    .append(from_txt)
                    .append("\n")
                    .append("=")
                    .append("\n")
                    .append("[")
                    .append(to_xx)
                    .append("]")
                    .append("  ")
                    .append(to_txt)
                    .append("\n")
                    .append("\n");

            // The divider line and a blank line separate rows. None follows the last row.
            if (j != chatCursor.size() - 1) finaltext.append(divider).append("\n").append("\n");
        }
        return finaltext.toString();
    }

    //---------------------------------------- cycleSortOrder -----------------------------------------------
    public void cycleSortOrder() {

        // The next value after the current index in sortOptions becomes the new index. It is
        // stored statically, so it persists.
        sortIndex = (int) ArrayUtils.findNextAfter(sortIndex, sortOptions);
        // Reloads in the new order. loadChat reapplies any active search.
        loadChat(columnKeys.getColumnName(sortIndex, "key"));
        // The toast shows the sort title, a newline, and the label from the "word" resource of the
        // new index.
        String sortorderstr = ResourceUtils.getStringById(R.string.letschat_sort_title) + "\n" +
                ResourceUtils.getStringById(columnKeys.getResId(sortIndex, "word"));
        MessageUtils.showToastText(getHostActivity(), sortorderstr);
    }

    //---------------------------------------- swapLanguages --------------------------------------------------
    public void swapLanguages(int position) {
        HashMap selectedrow = (HashMap) visibleRows.get(position);
        // The row's time value serves as its identity. It finds the same row in allRows and the
        // database row to swap.
        Long triggerTime = (Long) selectedrow.get("time");
        int globalPos = MapListSorter.indexOfMapWithValue(allRows, "time", triggerTime);

        //---------------------------- swap in database
        HashMap row = (HashMap) visibleRows.get(position);

        // The stored row is swapped first, then the in-memory map is changed to match.
        ChatDb.swapChat(triggerTime);

        String fromTxt = (String) selectedrow.get("from_txt");
        String toTxt = (String) selectedrow.get("to_txt");

        String fromXx = (String) selectedrow.get("from_xx");
        String toXx = (String) selectedrow.get("to_xx");

        String fromFlag = (String) selectedrow.get("from_flag");
        String toFlag = (String) selectedrow.get("to_flag");

        String fromName = (String) selectedrow.get("from_name");
        String toName = (String) selectedrow.get("to_name");

        Boolean fromListen = (Boolean) selectedrow.get("from_listen");
        boolean cc = fromListen;
        Boolean toListen = (Boolean) selectedrow.get("to_listen");
        boolean cc2 = toListen;

        // Each from/to pair is exchanged: codes, texts, listen flags, names and flags. side,
        // expanded and time_ll_upd keep their values.
        row.put("from_xx", toXx);
        row.put("to_xx", fromXx);

        row.put("from_txt", toTxt);
        row.put("to_txt", fromTxt);

        row.put("to_listen", fromListen);
        row.put("from_listen", toListen);

        row.put("from_name", toName);
        row.put("to_name", fromName);

        row.put("from_flag", toFlag);
        row.put("to_flag", fromFlag);

        // A clone is stored, so the visible entry is no longer the map that loadRows also put in
        // allRows. allRows takes the swapped row too, so a later filter shows it swapped.
        visibleRows.set(position, (HashMap) row.clone());
        // Puts the swapped map into the full list at the index found by time.
        allRows.set(globalPos, row);

        rowAdapter.notifyDataSetChanged();
    }

    //---------------------------------------- showBigText -----------------------------------------------
    public void showBigText(int position) {
        // Side 0 is the source and side 1 the result.
        String text = getText(position, 0);
        String langXx = getLangCode(position, 0);
        String resultText = getText(position, 1);
        String translationXx = getLangCode(position, 1);

        boolean langValid = LangUtil.isValid(langXx);
        // An invalid result code becomes "" first. If the source code is also invalid, "" is used.
        // For source "zz" invalid and result "fr" valid, "fr" is used.
        if (!LangUtil.isValid(translationXx)) translationXx = "";
        if (!langValid) langXx = translationXx;

        // The text joins source and result around a line with "=", for example "Hallo\n =
        // \nHello".
        String bigText = text + "\n = \n" + resultText;

        // The pairs are passed as alternating keys and values. The event is sent before navigating
        // to fg_big_text.
        ListenerRegistry.dispatchEvent(
                "fg_big_text", true,
                "fg_favo show bigtext", true,
                "text", bigText,
                "lang_xx", langXx,
                EventKeys.executed, false);

        Navigation.findNavController(getHostActivity(), R.id.nav_host).navigate(R.id.fg_big_text);
    }

    // ---------------------------------------- deleteRow -------------------------------------------------
    public void deleteRow(int position) {
        HashMap selectedrow = (HashMap) visibleRows.get(position);
        // The time is read before the row is removed, because it is needed to find the row in
        // allRows and the database.
        Long triggerTime = (Long) selectedrow.get("time");

        // The row leaves visibleRows, then allRows (found by time), then the database, and the
        // adapter is notified last.
        visibleRows.remove(position);
        position = MapListSorter.indexOfMapWithValue(allRows, "time", triggerTime);
        allRows.remove(position);
        ChatDb.deleteChat(triggerTime);
        rowAdapter.notifyDataSetChanged();
    }

    // ---------------------------------------- shareRowVoice ------------------------------------------------
    public void shareRowVoice(int position, int side) {
        // Passes the audio of one side on for sharing. Empty text does nothing.
        String text = getText(position, side);
        String langxx = getLangCode(position, side);

        if (text.isEmpty()) return;

        SpeechParams speakParams = new SpeechParams(RawResources.src_net, langxx);
        String engine = PrefsUtils.getString("voice_" + langxx, "");
        speakParams.load(engine, langxx, "inet_engine");

        if (speakParams.engine.equals("inet_engine") && TransUtil.isLangAvailable(langxx)) {
            AudioCacheHelper.shareAudio(getHostActivity(), text, langxx);
        } else {
            TextToSpeechManager.shareSynthesizedSpeech(getHostActivity(), text, speakParams, "", null);
        }
    }

    // ---------------------------------------- showDeleteDialog ---------------------------------------------
    public void showDeleteDialog(int position) {
        // The dialog message is the source text shortened by StringUtils.ellipsize with a limit of
        // 20 and a " ..." suffix.
        String title = StringUtils.ellipsize((String) ((HashMap) visibleRows.get(position)).get("from_txt"), 20, " ...");
        new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.button_delete)
                .setMessage(title)
                .setPositiveButton(R.string.button_yes_delete, (dialog, position2) -> onDeleteConfirmed(position, dialog, position2))
                .setNegativeButton(R.string.button_cancel, null)
                .create()
                .show();
    }

    /**
     * The dialog and button arguments are ignored. Only the captured row index is used.
     */
    private void onDeleteConfirmed(int rowIndex, DialogInterface dlgInterface, int btnID) {
        deleteRow(rowIndex);
    }

    // ---------------------------------------- shareRowText -----------------------------------------------
    public void shareRowText(int position, int side) {
        String text = getText(position, side);

        AppRater.shareText(getHostActivity(), LocaleFlags.getStringOrEmpty(R.string.hist_share_title), text);
    }

    // ---------------------------------------- onItemMenuSelected ---------------------------------------------
    private boolean onItemMenuSelected(int position, int side, MenuItem item) {
        // Each id is checked separately. The handler returns false for every item.
        int id = item.getItemId();

        if (id == R.id.favcopytocontact) {
            addToPhraseBook(position, side);
        }
        if (id == R.id.favcopyitem) {
            copyRowText(position, side);
        }
        if (id == R.id.favshareitem) {
            shareRowText(position, side);
        }
        if (id == R.id.favdeleteitem) {
            onDeleteRequest(position);
        }
        if (id == R.id.favswapitem) {
            swapRow(position);
        }
        if (id == R.id.favbigtext) {
            showBigText(position);
        }
        if (id == R.id.favplayitem) {
            shareRowVoice(position, side);
        }
        if (id == R.id.favsaverowitem) {
            saveRowAudio(position, side);
        }
        if (id == R.id.favscreenshotitem) {
            pickImageForRow(position);
        }
        if (id == R.id.favscreenshotshareitem) {
            shareRowImage(position);
        }

        return false;
    }

    // ---------------------------------------- swapRow ---------------------------------------------
    public void swapRow(int position) {
        swapLanguages(position);

    }

    // ---------------------------------------- addToPhraseBook ---------------------------------------------
    public void addToPhraseBook(int position, int side) {
        // The chosen side goes first as the main text and language, and the other side second. The
        // app then navigates to fg_duo.
        TranslatorWindow.saveLangPair(getText(position, side), getLangCode(position, side), getText(position, otherSide(side)), getLangCode(position, otherSide(side)));

        Navigation.findNavController(getHostActivity(), R.id.nav_host).navigate(R.id.fg_duo);
    }

    // ---------------------------------------- saveRowAudio ---------------------------------------------
    public void saveRowAudio(int position, int side) {
        String text = getText(position, side);
        String langxx = getLangCode(position, side);
        // Empty text starts no picker and leaves pendingSpeakBundle unchanged.
        if (text.isEmpty()) return;

        pendingSpeakBundle = new ParamMap("side", side, "text", text, "lang_xx", langxx);
        // Opens the audio document picker with request code 41. onEvent then writes the audio.
        FileCopier.createAudioDocument(getHostActivity(), text, langxx, 41);
    }

    // ---------------------------------------- pickImageForRow ---------------------------------------------
    public void pickImageForRow(int position) {
        // The position must still point to the same row when code 60 returns.
        pendingImageIndex = position;
        String initialFilename = FileCopier.screenshotFileName();
        // Asks for a JPEG file under the screenshot name. The result arrives in onEvent as code
        // 60.
        FileCopier.createDocument(getHostActivity(), initialFilename, "image/jpeg", 60);
    }

    // ---------------------------------------- shareRowImage ---------------------------------------------
    public void shareRowImage(int position) {
        // Gets the on-screen row view for the position. It is given a tiled background only while
        // the screenshot is taken, then set back to none.
        View rowView = ViewUtils.getVisibleChildAt(listView, position);
        rowView.setBackground(ThemeColors.createTiledBgDrawable());
        AppHelper.shareScreenshot(getHostActivity(), rowView, true, "");
        rowView.setBackground(null);
    }

    // ---------------------------------------- saveRowImage ---------------------------------------------
    public void saveRowImage(Uri fileUri, int position) {

        // Same capture as shareRowImage, but written to the file the user picked.
        View rowView = ViewUtils.getVisibleChildAt(listView, position);
        rowView.setBackground(ThemeColors.createTiledBgDrawable());
        AppHelper.saveScreenshot(getHostActivity(), rowView, fileUri);
        rowView.setBackground(null);
    }

    // ----------------------------------------- copyRowText --------------------------------------------
    public void copyRowText(int position, int side) {
        String text = getText(position, side);

        // Shows the copied text in a toast under the copy title, then puts it on the clipboard.
        MessageUtils.showToastText(getHostActivity(), ResourceUtils.getStringById(R.string.hist_copyitem_title) + "\n" + text);
        Clipboard.copy(text);
    }

    // ----------------------------------------- onDeleteRequest --------------------------------------------
    public void onDeleteRequest(int position) {
        showDeleteDialog(position);
    }

    // ----------------------------------------- showClearDialog --------------------------------------------
    public void showClearDialog() {

        // create is used instead of show, so the window exists and its background can be set
        // before the dialog appears.
        Dialog dlg = new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.hist_clearall_dialog_title)
                .setMessage(R.string.hist_clearall_dialog_text)
                .setPositiveButton(R.string.button_delete, (dialog, position) -> onClearConfirmed(dialog, position))
                .setNegativeButton(R.string.button_cancel, null).create();

        GradientDrawable bgGradient = ThemeColors.createBgGradient();
        dlg.getWindow().setBackgroundDrawable(bgGradient);

        dlg.show();
    }

    acti_alpha getHostActivity() {
        // The cast assumes the host is acti_alpha. getActivity returns null once the fragment is
        // detached.
        return (acti_alpha) getActivity();
    }

    private void onClearConfirmed(DialogInterface dlgInterface, int btnID) {
        // Empties the in-memory lists and adapter, then the chat table.
        clearAll();
        ChatDb.clearChats();
    }

    // ---------------------------------------- refreshList ---------------------------------------------
    public void refreshList() {
        rowAdapter.notifyDataSetChanged();
    }

    // ---------------------------------------- clearAll --------------------------------------------------
    public void clearAll() {
        allRows.clear();
        visibleRows.clear();
        rowAdapter.notifyDataSetChanged();
    }

    // ---------------------------------------- refreshListenStates-----------------------------------------
    public boolean refreshListenStates() {
        // Returns true when any visible row's listen flag changed, so a caller can tell whether
        // the icons need redrawing.
        boolean upd = false;
        Long updTime = TimeUtils.now();
        if (visibleRows == null) return upd;
        if (visibleRows.size() == 0) return upd;

        // Only the rows in the ListView's visible range are checked, and the loop stops at the end
        // of visibleRows.
        int fv = listView.getFirstVisiblePosition();
        int lv = listView.getLastVisiblePosition();

        for (int i = fv; i <= lv; i++) {
            if (i > visibleRows.size() - 1) return upd;

            HashMap row = (HashMap) visibleRows.get(i);
            // loadRows sets this to 0, so every row is checked the first time it is visible.
            Long pos_lastUpd = (Long) row.get("time_ll_upd");
            // Each visible row is rechecked at most once per 15000 units of TimeUtils.now(). A row
            // checked at 100000 is skipped until now passes 115000.
            if (pos_lastUpd + 15000 > updTime) continue;

            String fromXx = (String) row.get("from_xx");
            String toXx = (String) row.get("to_xx");

            String fromTxt = (String) row.get("from_txt");
            String toTxt = (String) row.get("to_txt");
            boolean old_canplay_to = (boolean) row.get("to_listen");
            boolean old_canplay_from = (boolean) row.get("from_listen");

            // Both sides are rechecked with AudioCacheHelper.canPlayAudio. A flag is written only
            // when its value changed.
            boolean new_canplay_to = AudioCacheHelper.canPlayAudio(toTxt, toXx);
            boolean new_canplay_from = AudioCacheHelper.canPlayAudio(fromTxt, fromXx);

            if (new_canplay_from != old_canplay_from) {
                row.put("from_listen", new_canplay_from);
                upd = true;
            }

            if (new_canplay_to != old_canplay_to) {
                row.put("to_listen", new_canplay_to);
                upd = true;
            }
            // The check time is stored even when nothing changed, which starts the row's wait
            // again.
            row.put("time_ll_upd", updTime);
        }

        return upd;
    }

    // ---------------------------------------- updateVoiceIcons -------------------------------------------
    public void updateVoiceIcons() {
        // Only rows on screen are updated. Rows that scroll into view get their icons from the
        // adapter.
        int fv = listView.getFirstVisiblePosition();
        int lv = listView.getLastVisiblePosition();

        for (int position = fv; position <= lv; position++) {

            if (position > visibleRows.size() - 1) return;

            HashMap row = (HashMap) visibleRows.get(position);

            boolean new_canplay_to = (boolean) row.get("to_listen");
            boolean new_canplay_from = (boolean) row.get("from_listen");

            View itemView = ViewUtils.getVisibleChildAt(listView, position);
            // A position in range can still have no child view, so it is skipped.
            if (itemView == null) continue;

            ImageView voCo_from = itemView.findViewById(R.id.favospeakbtn1);
            ImageView voCo_to = itemView.findViewById(R.id.favospeakbtn2);

            // INVISIBLE keeps the icon's space, so the row layout does not shift when audio
            // becomes available.
            if (!new_canplay_to)
                voCo_to.setVisibility(View.INVISIBLE);
            else
                voCo_to.setVisibility(View.VISIBLE);

            if (!new_canplay_from)
                voCo_from.setVisibility(View.INVISIBLE);
            else
                voCo_from.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // ---------------------------------------- scrollToEnd ---------------------------------------------
    public void scrollToEnd() {
        // Selects the last row. On an empty list this passes -1.
        listView.setSelection(listView.getCount() - 1);
    }

    //---------------------------------------- loadRows -----------------------------------------
    public void loadRows(ChatCursor chatCursor) {
        // Both lists are emptied first, so a reload never duplicates rows.
        allRows.clear();
        visibleRows.clear();

        for (int j = 0; j <= chatCursor.size() - 1; j++) {
            ParamMap row = chatCursor.getRow(j);
            Long time = row.getLong("time");
            int side = row.getInt("side");
            String from_xx = row.getString("from_xx");
            String to_xx = row.getString("to_xx");
            String from_txt = row.getString("from_txt");
            String to_txt = row.getString("to_txt");

            // The first space in a language name becomes a line break, so "A B C" becomes "A\nB
            // C".
            String langCodeName_from = LocaleFlags.languageMap.getMap(from_xx).getString("name").replaceFirst(" ", "\n");
            String langCodeName_to = LocaleFlags.languageMap.getMap(to_xx).getString("name").replaceFirst(" ", "\n");
            String to_flag = LocaleFlags.languageMap.getMap(to_xx).getString("flag");
            String from_flag = LocaleFlags.languageMap.getMap(from_xx).getString("flag");

            HashMap rowMap = new HashMap();
            rowMap.put("side", side);
            rowMap.put("from_xx", from_xx);
            rowMap.put("to_xx", to_xx);
            rowMap.put("from_flag", from_flag);
            rowMap.put("to_flag", to_flag);
            rowMap.put("from_txt", from_txt);
            rowMap.put("to_txt", to_txt);
            rowMap.put("from_name", langCodeName_from);
            rowMap.put("to_name", langCodeName_to);
            // Listen flags start false and the check time at 0, so refreshListenStates tests each
            // row on its first visible pass.
            rowMap.put("expanded", false); //default

            rowMap.put("to_listen", false);
            rowMap.put("from_listen", false);
            rowMap.put("time_ll_upd", 0L);
            rowMap.put("time", time);

            // The same map goes into both lists, so until filterRows runs, an edit in one shows in
            // the other.
            allRows.add(rowMap);
            visibleRows.add(rowMap);
        }
    }

    //---------------------------------------- filterRows ---------------------------------------
    public void filterRows() {
        visibleRows.clear();
        Locale loc = Locale.getDefault();
        // terms is the same array as searchTerms, so the normalized terms replace the originals.
        String terms[] = searchTerms;

        for (int i = 0; i <= searchTerms.length - 1; i++) {
            // Only the terms pass through StringUtils.normalize. The row texts below are only
            // lowercased.
            String term = StringUtils.normalize(terms[i].toLowerCase(loc));
            terms[i] = term;
        }

        for (int i = 0; i <= allRows.size() - 1; i++) {
            // Each matching row is copied into a new map, so later edits to visibleRows entries no
            // longer reach allRows.
            HashMap row = new HashMap((Map) allRows.get(i));
            String textFrom = (String) row.get("from_txt");
            String textTo = (String) row.get("to_txt");
            textFrom = textFrom.toLowerCase(loc);
            textTo = textTo.toLowerCase(loc);

            boolean found = false;

            // A row is kept when any one term appears in either text. With terms ["tea","cup"], a
            // row "green tea" is kept. An empty term matches every row.
            for (int j = 0; j <= terms.length - 1; j++) {
                if (textFrom.contains(terms[j])) found = true;
                if (textTo.contains(terms[j])) found = true;
            }
            if (found) {
                visibleRows.add(row);
            }
        }
    }

}
