package com.jaldalia.lang.frag.fg_tts_voice_sel_plus;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.jaldalia.genlang.R;

import config.AppConfig;
import config.EventKeys;
import config.RawResources;

import data.ChatCursor;
import data.EventListener;
import data.ParamMap;
import data.SpeechParams;

import app.translate2.TransUtil;
import app.translate2.ListenerRegistry;
import app.translate2.LocaleFlags;
import app.translate2.TextToSpeechManager;

import app.ui.voice.VoiceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Voice picker for one panel: the network voice (when the language has one), then the device's TTS
 * voices of the panel's language. A click stores the chosen voice as "voice_new" in the request row
 * that TranslatorWindow posted, marks it executed and navigates back.
 */
public class fg_tts_voice_xsel extends Fragment implements EventListener {

    private View rootView;
    public ListView listView;
    public VoiceListAdapter voiceAdapter;
    /**
     * rows is what the adapter shows; choices holds the SpeechParams of each row at the same position.
     */
    public final ArrayList rows = new ArrayList();
    public final ArrayList choices = new ArrayList();
    public ParamMap request;
    public SpeechParams current;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_tts_voice_xsel, container, false);

        // The newest unanswered request row, answered in place by onVoiceChosen: an older one, left
        // when the picker was closed without a choice, may come from the other panel.
        request = new ParamMap();
        ChatCursor state = ListenerRegistry.sharedState;
        for (int i = 0; i < state.size(); i++)
            if (state.getRow(i).has("fg_tts_voice_xsel") && Boolean.FALSE.equals(state.getRow(i).get(EventKeys.executed)))
                request = state.getRow(i);
        // Without a request, English is shown.
        current = (SpeechParams) request.get("voice");
        if (current == null) current = new SpeechParams(RawResources.src_net, "en");

        listView = rootView.findViewById(R.id.voice_list);
        buildRows();
        voiceAdapter = new VoiceListAdapter(this, rows);
        listView.setAdapter(voiceAdapter);
        listView.setOnItemClickListener((av, v, pos, id) -> onVoiceChosen("", pos, ""));

        // Once the engines are ready their voices are collected, then the list is rebuilt.
        TextToSpeechManager.initEngines(new ParamMap(EventKeys.dest_pp, this, "tts engines ready", true));

        AppConfig.ActivitySlot.currentFragment = this.getClass();
        return rootView;
    }

    @Override
    public void onEvent(ParamMap event) {
        if (event.has("tts engines ready"))
            TextToSpeechManager.refreshVoicesDelayed(200, new ParamMap(EventKeys.dest_pp, this, "tts voices ready", true));
        // The voices arrive on a timer thread, so the list is rebuilt on the UI thread.
        Activity activity = getActivity();
        if (event.has("tts voices ready") && activity != null)
            activity.runOnUiThread(() -> { buildRows(); voiceAdapter.notifyDataSetChanged(); });
    }

    public void buildRows() {
        rows.clear();
        choices.clear();
        String lang = current.language;
        String locale = LocaleFlags.getLocaleForLanguage(lang);

        if (TransUtil.isLangAvailable(lang))
            addRow(new SpeechParams(RawResources.src_net, lang), LocaleFlags.getStringOrEmpty(R.string.voice_net),
                    LocaleFlags.getDisplayName(locale), "", LocaleFlags.flagForLanguageCode(locale));

        // Device voices whose language part matches the panel's, e.g. de_DE and de_AT for "de".
        for (Object o : TextToSpeechManager.voices) {
            HashMap v = (HashMap) o;
            String group = (String) v.get("locale_group");
            if (!LocaleFlags.getLanguagePart(group).equals(LocaleFlags.getLanguagePart(locale))) continue;
            String engine = (String) v.get("engine_name");
            SpeechParams sp = new SpeechParams(engine, lang);
            sp.voiceName = (String) v.get("voice_name");
            addRow(sp, TextToSpeechManager.buildVoiceLabel(engine, (Voice) v.get("voice"), " - "),
                    LocaleFlags.getDisplayName((String) v.get("locale_name")),
                    ((TextToSpeech.EngineInfo) v.get("engine")).label, LocaleFlags.flagForLocale(group));
        }
    }

    void addRow(SpeechParams sp, String name, String land, String engineStr, String flag) {
        // The chosen voice keeps the rate and pitch of the current one.
        sp.rate = current.rate;
        sp.pitch = current.pitch;
        HashMap row = new HashMap();
        row.put("type", 1);
        row.put("name", name);
        row.put("land", land);
        row.put("engine_str", engineStr);
        row.put("flag", flag);
        row.put("selected", sp.engine.equals(current.engine) && sp.voiceName.equals(current.voiceName));
        rows.add(row);
        choices.add(sp);
    }

    public void onVoiceChosen(String lang, int pos, String trans) {
        request.putPairs("voice_new", choices.get(pos), EventKeys.executed, true);
        Navigation.findNavController(getActivity(), R.id.nav_host).popBackStack();
    }
}
