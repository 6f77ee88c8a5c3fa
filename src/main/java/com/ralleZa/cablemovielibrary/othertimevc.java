/*
 * Lists other airings related to a program and opens infovc for the row tapped. In channel mode
 * (the chonly extra), reloaddata selects that channel's programs that have not yet ended and start
 * within 24 hours; otherwise it selects later airings with the same epg_name. vcAdapter holds
 * arrdata by reference, so reloaddata refreshes the list by clearing and refilling arrdata, then
 * calling notifyDataSetChanged. ischonly also chooses the title, whether row channel buttons show,
 * and the noothertime flag sent to infovc.
 */
package com.ralleZa.cablemovielibrary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class othertimevc extends templatevc implements AdapterView.OnItemClickListener {

	/**
	 * Each row shows weekday, time and title. The channel button is hidden in chonly mode, since
	 * every row shares it then.
	 */
	public class vcAdapter extends BaseAdapter {
		private ArrayList<Bundle> arr;
		/**
		 * Starts at -1, meaning no row is selected.
		 */
		public int selectedpos;

		public vcAdapter(ArrayList<Bundle> data) {
			arr = data;
			selectedpos = -1;
		}

		@Override
		public int getCount() {
			return arr.size();
		}

		@Override
		public Object getItem(int position) {
			return arr.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Inflates a new row only when there is no recycled view to reuse.
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.pgcell, parent, false);
			}
			// A row with a bad lstime is logged and drawn with whatever the recycled view already
			// held. A missing epg_type2 shows no type.
			try {
				Bundle d = arr.get(position);
				if (d != null) {

					// These formats parse and print with the device locale, so weekday names
					// follow the phone's language.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm", Locale.getDefault());
					SimpleDateFormat dfwkday = new SimpleDateFormat("E",
							Locale.getDefault());
					SimpleDateFormat sdfhm = new SimpleDateFormat("HH:mm",
							Locale.getDefault());

					Date d1 = sdf.parse(d.getString("lstime"));

					String nextwkday = dfwkday.format(d1);
					String hm = sdfhm.format(d1);

					Button btnch = (Button) v.findViewById(R.id.btnch);

					TextView lbl2 = (TextView) v.findViewById(R.id.lbl2);
					TextView lbl3 = (TextView) v.findViewById(R.id.lbl3);

					String epg_type = "";
					if (d.getString("epg_type2", "").length() > 0)
						epg_type = "(" + d.getString("epg_type2") + ")";

					btnch.setText(d.getString("ch_name") + " "
							+ d.getString("ch_id"));
					if (ischonly) {
						btnch.setVisibility(View.GONE);
					} else {
						btnch.setVisibility(View.VISIBLE);
					}

					lbl2.setText(d.getString("epg_name") + " " + epg_type);

					lbl3.setText(String.format("%s  %s", nextwkday, hm));

				}
			} catch (Exception e) {
				Log.i("vcAdapter", e.getLocalizedMessage());
			}
			return v;
		}

	}

	private vcAdapter adapter;
	private ArrayList<Bundle> arrdata;
	DataBaseHelper mizsql;
	Bundle nd;
	private ListView tblview;
	public int index;
	private TextView lbltitle;
	Boolean ischonly = false;
	
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void reloaddata() {
		SimpleDateFormat dfymdhm = new SimpleDateFormat("yyyy/MM/dd HH:mm",
				Locale.US);
		// now uses the stored pattern, so the SQL text comparisons against lstime and letime order
		// correctly.
		String now = dfymdhm.format(new Date());

		String sql;
		// Channel mode keeps rows whose letime is after now, so a show already running still
		// appears. The start must also be under 24 hours away: the difference in seconds is
		// integer-divided by 3600, so 23h59m gives 23 and passes, while exactly 24h gives 24 and
		// fails. '%%s' becomes strftime's '%s' (epoch seconds) after String.format, and slashes
		// become dashes so SQLite can parse the time.
		if (ischonly)
			sql = String
					.format("select a.*,b.epg_name as epg_name,b.epg_type2 as epg_type2,0 as nextday from sheet a,pg b where a.epg_no=b.epg_no and ch_name ='%s' and '%s' < letime and (strftime('%%s',  replace(lstime,'/','-') ) - strftime('%%s',datetime('now','localtime')))/3600<24 order by lstime",
							String.valueOf(nd.getString("ch_name")).replace("'", "''"), now);
		else
			sql = String
					.format("select a.*,b.epg_name as epg_name,b.epg_type2 as epg_type2,0 as nextday from sheet a,pg b where a.epg_no=b.epg_no and b.epg_name='%s' and '%s' < lstime order by lstime",
							String.valueOf(nd.getString("epg_name")).replace("'", "''"), now);

		// Closes any earlier handle before opening again.
		if (mizsql != null)
			mizsql.close();
		mizsql.openDataBase();
		Cursor c = mizsql.query(sql);
		arrdata.clear();
		if (c.moveToFirst()) {
			// Each row becomes a Bundle mapping column name to string value, which is the shape
			// infovc reads from its bundle extra. The loop steps getCount times after moveToFirst.
			for (int i = 0; i < c.getCount(); i++) {
				Bundle nd = new Bundle();
				for (int j = 0; j < c.getColumnCount(); j++) {
					nd.putString(c.getColumnName(j), c.getString(j));
				}
				arrdata.add(nd);

				c.moveToNext();
			}
		}
		c.close();

		mizsql.close();
		// Notifying after the refill makes the ListView redraw from the new contents.
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.othertimevc);
		isThisShowAD = true;
		// nd is the whole extras bundle that infovc forwarded.
		nd = this.getIntent().getExtras();
		ischonly = this.getIntent().getBooleanExtra("chonly", false);

		arrdata = new ArrayList<Bundle>();
		adapter = new vcAdapter(arrdata);
		tblview = (ListView) this.findViewById(R.id.tblview);
		tblview.setAdapter(adapter);
		tblview.setOnItemClickListener(this);

		mizsql = new DataBaseHelper(getApplicationContext(),
				ApplicationBanner.ndlocalize.getString("DB_NAME"));

		lbltitle = (TextView) findViewById(R.id.lbltitle);
		if (ischonly)
			lbltitle.setText(String.format("%s %s", nd.getString("ch_name"),
					nd.getString("ch_id")));
		else
			lbltitle.setText(ApplicationBanner.ndlocalize
					.getString("lblothertime"));

		reloaddata();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent newIntent = new Intent(getApplicationContext(), infovc.class);
		// Title mode sends noothertime true, so the detail screen hides its other-times button.
		// Channel mode sends false.
		newIntent.putExtra("bundle", arrdata.get(position));
		if (ischonly)
			newIntent.putExtra("noothertime", false);
		else
			newIntent.putExtra("noothertime", true);

		startActivityForResult(newIntent, 1);
	}
}
