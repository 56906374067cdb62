/*
 * Language picker that shows a searchable list built from LocaleFlags.languageTable. rebuildList
 * copies the table into fullList and visibleList, holds the first row aside, sorts the rest by
 * name, inserts recently chosen languages with a separator at the top, and puts the held row back
 * first. Typing a query splits it into terms and rebuilds visibleList from fullList. Tapping a row
 * records it as recent, passes its net_xx code in the "fg_lang_sel" event map and pops the back
 * stack. The lists are static, so every instance shares and rebuilds them.
 */
package com.jaldalia.lang.frag.fg_lang_sel;

import androidx.navigation.Navigation;

import app.res.resources.LayoutRes;
import app.res.ids.ViewIds;

import com.jaldalia.genlang.R;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import config.AppConfig;
import config.EventKeys;

import data.ChatCursor;
import data.ParamMap;

import app.translate2.ListenerRegistry;
import app.translate2.LocaleFlags;
import app.translate2.PrefsUtils;
import app.translate2.StringUtils;
import app.translate2.TableUtils;

import app.ui.lang.LanguageListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class fg_lang_sel extends Fragment {

    private View rootView;

    private String argOne;
    private String argTwo;
    public static ChatCursor baseList = new ChatCursor();
    public static ChatCursor fullList = new ChatCursor();
    public static ChatCursor visibleList = new ChatCursor();
    public ListView listView;
    public LanguageListAdapter languageAdapter;
    /**
     * Set by splitQuery and then normalized in place by filterLanguages.
     */
    public String searchTerms[];
    public static final ArrayList<String> recentLanguages = new ArrayList<>();
    /**
     * Number of pref slots for recent languages. The in-memory list may grow past it, but only the
     * first five are saved and loaded.
     */
    public final int maxRecent=5;
    public final String recentKeyPrefix = "acti_sel_lang" + "__" + "last_sel" + "__";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            argOne = getArguments().getString("param1");
            argTwo = getArguments().getString("param2");
        }

        // enable options menu
        setHasOptionsMenu(true);

        AppConfig.ActivitySlot.currentFragment = this.getClass();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        // add menu bar
        inflater.inflate(LayoutRes.langSelMenu, menu);

        // SEARCH VIEW
        MenuItem search = menu.findItem(ViewIds.searchItem);
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { return false; }

            @Override
            public boolean onQueryTextChange(String newText) {
                // TextUtils.isEmpty is also true for null, so onSearchChanged always passes
                // splitQuery a non-null string.
                if (TextUtils.isEmpty(newText)) {
                    onSearchChanged("");
                } else {
                    onSearchChanged(newText);
                }
                return true;
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reset container view (fragment)
        rootView = inflater.inflate(LayoutRes.fragmentLangList, container, false);

        listView = rootView.findViewById(ViewIds.listView);
        rebuildList();

        AppConfig.ActivitySlot.currentFragment = this.getClass();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    Activity getHostActivity() {return getActivity();}


    public void rebuildList() {

        // get language list
        fillFromSource(LocaleFlags.languageTable);

        // extract first line
        ParamMap auto = fullList.getRow(0);
        // The first table row is removed before sorting and re-added at index 0 afterwards, so it
        // stays at the top, above the recent section.
        fullList.remove(0);
        ParamMap autoV = visibleList.getRow(0);
        visibleList.remove(0);

        // sort languages
        TableUtils.changeCase(fullList, "name", "first1", Locale.getDefault());
        TableUtils.sortRows(fullList, "name", Locale.getDefault());
        TableUtils.changeCase(visibleList, "name", "first1", Locale.getDefault());
        TableUtils.sortRows(visibleList, "name", Locale.getDefault());

        // load recent languages
        loadRecent();

        // add recent languages
        addRecentSection();

        // reveal autodetect row
        fullList.add(0, auto);
        visibleList.add(0, autoV);

        // show data list
        languageAdapter = new LanguageListAdapter(this, visibleList);
        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener(new ItemClickListener());

    }

    /**
     * Positions come from the adapter over visibleList. The separator row has no net_xx, so taps
     * on it do nothing. Any other tap saves the code as recent, sets net_xx and executed on the
     * event map, and returns to the previous screen.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView av, View v, int pos, long id) {

            String lang_code = (String)  visibleList.getRow(pos).get("net_xx");
            if (lang_code==null) {return;}

            addRecent(lang_code);

            // INFO fg_lang_sel lang_code
            ParamMap params = ListenerRegistry.queryEvent("fg_lang_sel", true);
            params.putPairs("net_xx", lang_code, EventKeys.executed, true);

            Navigation.findNavController(getHostActivity(), R.id.nav_host).popBackStack();

        }
    }

    /**
     * Removes the code at pos from the recents, saves, and rebuilds every list from the table,
     * which also drops any active filter.
     */
    private void selectLanguage(int pos) {
        removeRecent((String) visibleList.getRow(pos).get("net_xx"));
        saveRecent();
        rebuildList();
    }

    public void fillFromSource(ChatCursor src) {
        // creates two list: fullList (includes all results) and visibleList (will be reduced)

        // clear
        fullList.clear();
        visibleList.clear();
        ParamMap row;

        for (int i=0; i<=src.size()-1; i++) {

            row = src.getRow(i);
            String flag_id = row.getString("flag");
            String net_xx = row.getString("net_xx");
            String name = row.getString("name");
            String land = row.getString("land");

            ParamMap line = new ParamMap();
            line.put("net_xx", net_xx);
            line.put("flag", flag_id);
            line.put("name", name);
            line.put("land", land);
            // Type 1 marks an ordinary language row; addRecentSection adds type 2 copies and a
            // type 0 separator.
            line.put("type", 1);

            fullList.add(line);
            visibleList.add(line);

        }

    }

    public void filterLanguages() {

        visibleList.clear();

        Locale locale = Locale.getDefault();
        String possibility;
        String land;
        boolean match;
        int i, k;

        // treat terms to find
        String[] terms = searchTerms;
        // terms is the same array as searchTerms, so each term is lower-cased and normalized in
        // place, while the names and land values are only lower-cased.
        for (i=0; i <= searchTerms.length-1; i++) {
            terms[i] = StringUtils.normalize(terms[i].toLowerCase(locale));
        }

        // compare all possibilities
        for (i=0; i <= fullList.size()-1; i++) {

            // get possibility and treat
            ParamMap row = new ParamMap();
            row.putAll (fullList.getRow(i));

            // Rows without a name, such as the type 0 separator, are kept whatever the terms.
            possibility = (String) row.get("name");
            land = row.getString("land");

            // keep header lines
            if (possibility==null) {
                visibleList.add(row);
                continue;
            }

            possibility = possibility.toLowerCase(locale);
            land = land.toLowerCase(locale);

            match = false;
            // A row matches when its name or land contains any one of the terms.
            for (k=0; k <= terms.length-1; k++) {
                if (possibility.contains(terms[k])==true) {match=true;}
                if (land.contains(terms[k])==true) {match=true;}
            }

            if (match==true) {
                visibleList.add(row);
            }

        }
    }

    public void onSearchChanged(String text) {
        splitQuery(text);
        filterLanguages();
        notifyAdapter();
    }

    public void onLanguageChosen(String lang, int pos, String trans) {
        selectLanguage(pos);
    }

    public void notifyAdapter() {
        languageAdapter.notifyDataSetChanged();
    }

    /**
     * Each recent code found in fullList gets a type 2 copy inserted at the top of both lists,
     * followed by one type 0 separator. For example, recents de and fr give de, fr, separator,
     * then the sorted list. Codes no longer in the table are skipped, and no separator is added
     * when none are found.
     */
    public void addRecentSection() {
        int pos = 0;
        int spot = 0; // points to spot in visibleList

        for (int i=0; i <= recentLanguages.size()-1; i++) {
            pos = TableUtils.indexOfRow(fullList, "net_xx", recentLanguages.get(i));
            if (pos!=-1) {

                ParamMap line = new ParamMap();
                line.putAll (fullList.getRow(pos));
                line.put("type", 2);
                fullList.add(spot, line);
                visibleList.add(spot, line);
                spot = spot + 1;
            }
        }
        if (spot!=0) {
            ParamMap line = new ParamMap();
            line.put("type", 0);
            fullList.add(spot, line);
            visibleList.add(spot, line);
        }
    }

    /**
     * Moves lang_code to the front of the recents and saves at once. An existing entry is removed
     * first, so a code appears only once, and "auto" is never stored. With five recents, adding a
     * sixth keeps six in memory, but only the first five reach prefs.
     */
    public void addRecent(String lang_code) {

        // don't add auto detect
        if (lang_code.equals("auto")==true) {return;}

        // remove if exists
        removeRecent(lang_code);

        // add to top of array
        recentLanguages.add(0, lang_code);
        saveRecent();
    }

    public void removeRecent(String lang_code) {
        // Removes every entry equal to lang_code; a null code matches nothing, because
        // String.equals(null) is false.
        Iterator iter = recentLanguages.listIterator();
        String text;

        while (iter.hasNext()) {
            text = (String) iter.next();
            if (text.equals(lang_code)==true) {iter.remove();}
        }
    }

    public String getValue(String key, int pos) {
        // pos indexes fullList, which differs from the adapter positions once a filter has removed
        // rows.
        ParamMap row = fullList.getRow(pos);
        return (String) row.get(key);
    }

    public void splitQuery(String term) {
        // Each pass turns every pair of spaces into one, so a run of n spaces becomes n/2 rounded
        // up. Three passes reduce runs of up to 8 spaces to one, for example 8 to 4 to 2 to 1. A
        // run of 9 ends as two spaces and yields an empty term.
        term = term.replace("  ", " ");
        term = term.replace("  ", " ");
        term = term.replace("  ", " ");
        searchTerms = term.split(" ");
    }

    public void loadRecent() {

        recentLanguages.clear();
        String llang;

        // Reads slots 0 to 4 in order and skips empty ones, so the saved order of codes is kept.
        for (int i=0; i <= maxRecent-1; i++) {
            llang = PrefsUtils.getString(recentKeyPrefix + String.valueOf(i), "");
            if (llang.isEmpty()==true) {
                continue;
            }
            recentLanguages.add(llang);
        }
    }

    public void saveRecent() {

        String llang;

        for (int i=0; i <= maxRecent-1; i++) {

            // Slots past the end of the list are written empty, so entries from a longer earlier
            // list do not come back on load.
            if (i <= recentLanguages.size()-1) {
                llang = recentLanguages.get(i);
            } else {
                llang = "";
            }

            PrefsUtils.putString(recentKeyPrefix + String.valueOf(i), llang);

        }
        PrefsUtils.commitNow();
    }

}
