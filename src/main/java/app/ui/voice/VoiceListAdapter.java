/*
 * Backs the TTS voice picker list from a list of HashMap rows. Each row has a "type" that picks
 * the section, action or blank layout, plus name, land, engine, flag and selected fields. A view
 * is reused when its Integer tag matches the row type; otherwise a new one is inflated.
 * Highlighted voices get a bold name with a prefix character. Selected voices get a visible check
 * and a tinted background that depends on ThemeColors.darkMode. Tapping the action button of a
 * type 2 row calls fg_tts_voice_xsel.onVoiceChosen with that row's position.
 */
package app.ui.voice;

import app.res.resources.DrawableRes;
import app.res.resources.LayoutRes;
import app.res.ids.ViewIds;

import app.translate2.ResourceUtils;
import app.translate2.StringUtils;
import app.translate2.ThemeColors;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalia.lang.frag.fg_tts_voice_sel_plus.fg_tts_voice_xsel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoiceListAdapter extends BaseAdapter {

    final fg_tts_voice_xsel fragment;
    final ArrayList voices;
    final LayoutInflater inflater;

    public VoiceListAdapter(fg_tts_voice_xsel fragment, List voices) {
        this.fragment = fragment;
        // The list is cast to ArrayList, so passing any other List implementation throws
        // ClassCastException here.
        this.voices = (ArrayList) voices;
        this.inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap voice = (HashMap) voices.get(position);

        View view;
        // The "type" value must be present as an Integer; a missing key fails on unboxing.
        int itemType = (int) voice.get("type");

        // Only views tagged with this row's type are recycled, since each of the three layouts has
        // different children.
        if (convertView == null || !(convertView.getTag() instanceof Integer)
                || ((int) convertView.getTag()) != itemType) {

            view = null;
            if (itemType == 1)
                view = inflater.inflate(LayoutRes.voiceSectionLayout, parent, false);
            if (itemType == 2)
                view = inflater.inflate(LayoutRes.voiceActionLayout, parent, false);
            if (itemType == 0)
                view = inflater.inflate(LayoutRes.voiceBlankLayout, parent, false);

            view.setTag((int) voice.get("type"));
        } else {
            view = convertView;
        }

        // Blank rows return before any child lookups, so the blank layout needs none of the ids
        // below.
        if (itemType == 0)
            return view;

        TextView landText = view.findViewById(ViewIds.landText);
        TextView voiceNameText = view.findViewById(ViewIds.voiceName);
        TextView engineText = view.findViewById(ViewIds.engineText);
        ImageView flagImage = view.findViewById(ViewIds.flagImage);
        ImageView checkImage = view.findViewById(ViewIds.checkIcon);

        String voiceName = (String) voice.get("name");
        String landName = (String) voice.get("land");
        String engineStr = (String) voice.get("engine_str");

        if (voice.containsKey("highlight")) {
            voiceNameText.setTypeface(null, Typeface.BOLD);
            // The prefix is added only to the local string, and the map value stays unchanged, so
            // rebinding the same row never stacks prefixes.
            voiceName = StringUtils.fromCharCode(9654) + voiceName;
        } else {
            voiceNameText.setTypeface(null, Typeface.NORMAL);
        }

        // Hyphens in the land name become line breaks; for example, "a-b" shows on two lines.
        landText.setText(landName.replace("-","\n"));
        voiceNameText.setText(voiceName);
        engineText.setText(engineStr);
        // Unlike the language list, the flag field is used as the full drawable name, with no
        // prefix added.
        flagImage.setImageDrawable(ResourceUtils.getDrawableByName((String) voice.get("flag")));

        if (itemType == 2) {
            // Only action rows get a click listener, and it passes just the captured position.
            ImageButton actionBtn = view.findViewById(ViewIds.actionButton);
            actionBtn.setOnClickListener(new VoiceClickListener(position));
        }

        // Every non-blank row, section rows included, must carry "selected" as a Boolean; a
        // missing key throws on unboxing.
        boolean isSelected = (boolean) voice.get("selected");

        if (isSelected) {
            checkImage.setVisibility(View.VISIBLE);
            // The background is fetched and tinted again on every bind, with one of two fixed ARGB
            // colours chosen by ThemeColors.darkMode.
            Drawable bg = ResourceUtils.getDrawable(DrawableRes.drawableBackground);

            if (ThemeColors.darkMode) {
                bg = ThemeColors.tintDrawable(bg, 0xff1c8748);
            } else {
                bg = ThemeColors.tintDrawable(bg, 0xffc3dfaa);
            }
            view.setBackground(bg);
        } else {
            checkImage.setVisibility(View.GONE);
            // Background and padding are both cleared, so a recycled view that was selected keeps
            // no leftover highlight or inset.
            view.setBackground(null);
            view.setPadding(0, 0, 0, 0);
        }

        // The theme is applied after all binding is done, on every getView call.
        ThemeColors.applyThemeToTree(view);
        return view;
    }

    class VoiceClickListener implements View.OnClickListener {
        final int position;

        public VoiceClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            fragment.onVoiceChosen("", position, "");
        }
    }
}
