/*
 * Binds a list of favorite translation rows, each a HashMap with string keys, to list item views,
 * and routes taps back to the owning fg_favo. getView fills both language halves from the map. It
 * sets speak-button visibility from the listen flags and line limits from the expanded flag. Click
 * and long-click listeners capture the row position and time, then call activity.onRowAction with
 * a tag string. The expand listener instead flips the row's expanded flag in place and calls
 * notifyDataSetChanged, so rows are rebuilt through getView.
 */
package app.favorites;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldalia.genlang.R;
import com.jaldalia.genlang.frag.fg_favo.fg_favo;

import app.translate2.ResourceUtils;
import app.translate2.ThemeColors;

import lang.LangUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class FavoritesAdapter extends BaseAdapter
{

	public fg_favo activity;
	/**
	 * This is the caller's list itself, not a copy, so toggling expanded edits the caller's row
	 * maps; each element must be a HashMap<String, Object>.
	 */
	public ArrayList items;

	private LayoutInflater inflater;

	public FavoritesAdapter(fg_favo a, List data)
	{
		this.activity = a;

		// The cast throws ClassCastException unless data is an ArrayList.
		this.items = (ArrayList) data;

		this.inflater = (LayoutInflater) activity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	/**
	 * Rows are not exposed through getItem or getItemId; the listeners read them from items by
	 * position.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int pos)
	{
		return 0;
	}

	@Override
	public View getView(int position, View listitem, ViewGroup parent)
	{

		// A recycled row still carries the previous row's state, so visibility, text, listeners
		// and line limits are all set again below.
		if (listitem == null)
			listitem = inflater.inflate(R.layout.favo_listitem, parent, false);

		HashMap<String, Object> map = (HashMap<String, Object>) items.get(position);

		String fromLang = (String) map.get("from_xx");
		String toLang = (String) map.get("to_xx");
		String fromLangName = (String) map.get("from_name");
		String toLangName = (String) map.get("to_name");
		String fromText = (String) map.get("from_txt");
		String toText = (String) map.get("to_txt");
		String fromFlagName = (String) map.get("from_flag");
		String toFlagName = (String) map.get("to_flag");
		Long time = (Long) map.get("time");
		// These three keys must hold non-null Booleans; a missing key throws NullPointerException
		// on unboxing.
		boolean toListen = (Boolean) map.get("to_listen");
		boolean fromListen = (Boolean) map.get("from_listen");
		boolean isExpanded = (Boolean) map.get("expanded");

		TextView fromTextView = listitem.findViewById(R.id.fgfavofromtv1);
		TextView toTextView = listitem.findViewById(R.id.fgfavotoview2);
		TextView fromLangView = listitem.findViewById(R.id.fgfavoleftlab1);
		TextView toLangView = listitem.findViewById(R.id.fgfavoleftlab2);
		ImageView fromFlag = listitem.findViewById(R.id.flag1);
		ImageView toFlag = listitem.findViewById(R.id.flag2);
		ImageButton fromSpeakButton = listitem.findViewById(R.id.favospeakbtn1);
		ImageButton toSpeakButton = listitem.findViewById(R.id.favospeakbtn2);

		LinearLayout lay_sub_1 = listitem.findViewById(R.id.lay_sub_1);
		LinearLayout lay_sub_2 = listitem.findViewById(R.id.lay_sub_2);

		// Flags are looked up by resource name; for example, a from_flag of "xx" gives "flag_xx".
		Drawable fromFlagDrawable = ResourceUtils.getDrawableByName("flag_" + fromFlagName);
		Drawable toFlagDrawable = ResourceUtils.getDrawableByName("flag_" + toFlagName);
		fromFlag.setImageDrawable(fromFlagDrawable);
		toFlag.setImageDrawable(toFlagDrawable);

		// "to_listen" drives the second button, "from_listen" the first.
		if (!toListen)
			toSpeakButton.setVisibility(View.INVISIBLE);
		else
			toSpeakButton.setVisibility(View.VISIBLE);

		if (!fromListen)
			fromSpeakButton.setVisibility(View.INVISIBLE);
		else
			fromSpeakButton.setVisibility(View.VISIBLE);

		fromSpeakButton.setOnClickListener(new ListenClickListener(fromSpeakButton, position, time, "listen_from"));
		toSpeakButton.setOnClickListener(new ListenClickListener(toSpeakButton, position, time, "listen_to"));
		fromSpeakButton.setOnLongClickListener(new ListenLongClickListener(fromSpeakButton, position, time, "listen_long_from"));
		toSpeakButton.setOnLongClickListener(new ListenLongClickListener(toSpeakButton, position, time, "listen_long_to"));
		// Tapping either text area reports the matching speak button as the view, so onRowAction
		// gets the same view as a button tap and tells them apart only by tag.
		lay_sub_1.setOnClickListener(new ListenClickListener(fromSpeakButton, position, time, "lay_sub_1"));
		lay_sub_2.setOnClickListener(new ListenClickListener(toSpeakButton, position, time, "lay_sub_2"));
		lay_sub_1.setOnLongClickListener(new ExpandLongClickListener(fromLangView, position, time, "lay_sub_1"));
		lay_sub_2.setOnLongClickListener(new ExpandLongClickListener(fromTextView, position, time, "lay_sub_2"));

		fromTextView.setText(fromText);
		toTextView.setText(toText);
		fromLangView.setText(fromLangName);
		toLangView.setText(toLangName);

		if(LangUtil.hasCustomFont(fromLang))
			fromTextView.setTypeface(LangUtil.getTypeface(fromLang));

		if(LangUtil.hasCustomFont(toLang))
			toTextView.setTypeface(LangUtil.getTypeface(toLang));

		// Collapsed rows show at most 5 lines per text, and expanded rows up to 100.
		if(isExpanded)
		{
			fromTextView.setMaxLines(100);
			toTextView.setMaxLines(100);
		}
		else
		{
			fromTextView.setMaxLines(5);
			toTextView.setMaxLines(5);
		}

		// Theming runs last, over the fully populated row.
		ThemeColors.applyThemeToTree(listitem);
		return listitem;
	}

	/**
	 * Passes the long-pressed view itself and consumes the event by returning true.
	 */
	class ListenLongClickListener implements View.OnLongClickListener
	{

		int position;
		Long time;
		String tag;

		public ListenLongClickListener(View view, int pos, Long time, String tag)
		{
			this.position = pos;
			this.time = time;
			this.tag = tag;
		}

		@Override
		public boolean onLongClick(View v)
		{
			activity.onRowAction(v, tag, position, time);
			return true;
		}
	}


	/**
	 * Reports the view stored at construction rather than the clicked one.
	 */
	class ListenClickListener implements View.OnClickListener
	{

		int position;
		Long time;
		String tag;
		View view;

		public ListenClickListener(View view, int pos, Long time, String tag)
		{
			this.position = pos;
			this.time = time;
			this.tag = tag;
			this.view = view;
		}

		@Override
		public void onClick(View v)
		{

			activity.onRowAction(view, tag, position, time);

		}
	}

	/**
	 * The constructor's view argument is not kept; only position, time and tag are stored.
	 */
	class ExpandLongClickListener implements View.OnLongClickListener
	{

		int position;
		Long time;
		String tag;

		public ExpandLongClickListener(TextView view, int pos, Long time, String tag)
		{
			this.position = pos;
			this.time = time;
			this.tag = tag;
		}

		@Override
		public boolean onLongClick(View v)
		{
			HashMap<String, Object> map = (HashMap<String, Object>) items.get(position);
			// After the flip, notifyDataSetChanged redraws the rows, so getView applies the 100 or
			// 5 line limit. For example, false becomes true and the row opens to 100 lines.
			map.put("expanded", !(Boolean) map.get("expanded"));
			notifyDataSetChanged();
			// Returning false leaves the long click unconsumed.
			return false;
		}
	}

} // class
