/*
 * Feeds the language picker list from a ChatCursor. Each row's "type" field picks one of three
 * layouts, and the adapter binds name, country and flag into it. A view is recycled only when its
 * Integer tag matches the row type. Tapping the action icon on a type 2 row calls
 * fg_lang_sel.onLanguageChosen with that row's position.
 */
package app.ui.lang;

import app.res.resources.LayoutRes;
import app.res.ids.ViewIds;

import app.translate2.ResourceUtils;
import app.translate2.ThemeColors;

import data.ChatCursor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldalia.lang.frag.fg_lang_sel.fg_lang_sel;

import java.util.AbstractMap;

/**
 * List adapter for language selection, showing language name, country, and flag.
 * The item type selects the row layout.
 */
public class LanguageListAdapter extends BaseAdapter {

    fg_lang_sel fragment;
    public ChatCursor languages;
    LayoutInflater inflater;

    /**
     * @param fragment The parent language selector fragment
     * @param data Cursor of language rows with fields: name, land, flag, type
     */
    public LanguageListAdapter(fg_lang_sel fragment, ChatCursor data) {
        this.fragment = fragment;
        this.languages = data;
        inflater = (LayoutInflater) fragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Row count comes straight from the cursor. Items cannot be looked up through the adapter,
        // so callers read rows by position from languages.
        return languages.size();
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
        AbstractMap row = languages.getRow(position);

        // The "type" value must be present as an Integer; a missing key makes the unboxing throw.
        int itemType = (int) row.get("type");
        // A recycled view is reused only if its tag holds this row's type, because each layout has
        // different child views.
        if (convertView == null || !(convertView.getTag() instanceof Integer)
                || ((int) convertView.getTag()) != itemType) {

            // The view is reset so a view of another type is never rebound; one of the three
            // branches below supplies the new view.
            convertView = null;

            if (itemType == 1)
                convertView = inflater.inflate(LayoutRes.sectionLayout, parent, false);
            if (itemType == 2)
                convertView = inflater.inflate(LayoutRes.actionLayout, parent, false);
            if (itemType == 0)
                convertView = inflater.inflate(LayoutRes.blankLayout, parent, false);

            // The tag records the type for the recycle check above.
            convertView.setTag((int) row.get("type"));
        }

        // Blank rows have no text or flag to bind.
        if (itemType == 0)
            return convertView;

        TextView nameText = convertView.findViewById(ViewIds.nameText);
        TextView landText = convertView.findViewById(ViewIds.landText);
        ImageView flagImage = convertView.findViewById(ViewIds.flagImage);

        String name = (String) row.get("name");
        String land = (String) row.get("land");
        String flag = (String) row.get("flag");

        nameText.setText(name);
        landText.setText(land);
        // The flag drawable is looked up by prefixed name; for example, flag "de" loads "flag_de".
        flagImage.setImageDrawable(ResourceUtils.getDrawableByName("flag_" + flag));

        if (itemType == 2) {
            ImageView actionButton = convertView.findViewById(ViewIds.actionButton);
            // A new listener is made on every bind and captures this position, so a recycled view
            // reports the row it now shows.
            actionButton.setOnClickListener(new RowClickListener(position));
            ThemeColors.applyDefaultIconTint(actionButton);
        }

        // Theme colours are applied to the whole row after binding, on every getView call.
        ThemeColors.applyThemeToTree(convertView);
        return convertView;
    }

    class RowClickListener implements View.OnClickListener {
        final int position;

        public RowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the position carries information; both string arguments are empty.
            fragment.onLanguageChosen("", position, "");
        }
    }
}
