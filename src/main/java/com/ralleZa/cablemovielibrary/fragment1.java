/*
 * Shows program rows from the downloaded database in one of four modes chosen by the index
 * argument: rows on air now, rows starting within the hour, a chosen day among four, or saved
 * favourites from a separate settings database. Queries can be narrowed to the channels marked Y
 * in the favchannel preferences. While the fragment is resumed, a Timer fires every 30 seconds and
 * posts to a Handler, so reloaddata rebuilds the SQL, swaps the cursor into vcAdapter and
 * refreshes the list on the UI thread. Tapping a row or its channel button opens another screen
 * with that row's columns.
 */
package com.ralleZa.cablemovielibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class fragment1 extends Fragment implements AdapterView.OnItemClickListener,Ipgcell {

	private ListView tblview;
    /**
     * Helper for the downloaded program database, recreated in each onCreateView.
     */
    DataBaseHelper mizsql;
    SharedPreferences favnd;
    SharedPreferences.Editor favnd_editor;

    /**
     * Helper for the favourites database; once set, reloaddata queries it instead of mizsql.
     */
    SettingHelper favsql;
    /**
     * Cursor currently shown; reloaddata closes it before replacing it.
     */
    Cursor datacursor;
    public rootvc pvc;
    public vcAdapter adapter;
    /**
     * Day offset from 0 to 3 chosen with the weekday buttons, used only in index 2 mode.
     */
    private int segwkday;

    public Timer timer;
    TextView txttitle;
    TimerTask tt;

    /**
     * List mode from the fragment arguments: 0, 1 and 2 select program queries, any other value
     * selects favourites.
     */
    public int index;
    
    LinearLayout downloadtab;

    /**
     * Runs on the Timer's own thread, so it only posts a message instead of touching views.
     */
    private class mytt extends TimerTask{
        @Override
        public void run() {
            h.sendEmptyMessage(1);
        }
    }
    /**
     * Bound to the looper of the thread that builds the fragment, normally the main thread, so
     * reloaddata runs where views may be changed.
     */
    final Handler h = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            reloaddata();
            return false;
        }
    });
    
    private View rv;
    /**
     * The mode travels as an argument so onCreate can read it back after the system re-creates the
     * fragment.
     */
    static fragment1 newInstance(int num) {
        fragment1 f = new fragment1();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", num);
        f.setArguments(args);

        return f;
    }
    /**
     * Builds the SQL channel filter from favourite keys whose value is Y, for example CH1=Y and
     * CH2=N give and a.ch_name in ('CH1'); with no Y entries it returns an empty string and no
     * filter applies.
     */
    private String inchannel(){
        String s="";
        Map<String, ?> items=favnd.getAll();
        for(String k:items.keySet()){
            if(items.get(k).toString().equals("Y")){
                // quote-escape channel names for the SQL literal
                s=String.format("%s'%s',",s,k.replace("'","''"));
            }
        }
        if(s.length()>0){
            // Drops the trailing comma left by the loop.
            s=s.substring(0,s.length()-1);
            s=String.format(" and a.ch_name in (%s) ",s);
        }
        return s;
    }
    public void btn_click(View v){

    }
    /**
     * Builds the day query, where a broadcast day runs from 04:00 to 04:00: rows of the chosen
     * date after 04:00 that have not started yet, plus rows of the following date before 04:00
     * marked nextday 1 so the cell can show their weekday. With segwkday 1 this selects tomorrow's
     * date and the early hours of the day after.
     */
    public String reloaddata2(){
        String inch=inchannel();
        Date nowdt=new Date();
        SimpleDateFormat dfymdhm =new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.US);
        SimpleDateFormat dfymd = new SimpleDateFormat("yyyy/MM/dd",Locale.US);
        String now=dfymdhm.format(new Date());
        // segwkday stays within 0 to 3, so the int product, at most 259200000, fits without
        // overflow.
        Date dt1=new Date(nowdt.getTime()+this.segwkday*86400000);
        String nowymd = dfymd.format(dt1);
        Date dt2=new Date(dt1.getTime()+86400000);
        String nextymd = dfymd.format(dt2);
        String sql="select a.*,b.epg_name as epg_name,b.epg_type2 as epg_type2,0 as nextday from sheet a,pg b" +
                " where a.epg_no=b.epg_no "+inch+" and '"+now+"' < lstime and mdate='"+nowymd+"' and lstime >'"+nowymd+" 04:00'" +
                " union all select a.*,b.epg_name as epg_name,b.epg_type2 as epg_type2,1 as nextday from sheet a," +
                "pg b where a.epg_no=b.epg_no "+inch+" and mdate='"+nextymd+"' and lstime<'"+nextymd+" 04:00' order by lstime";
        Log.i(sql,sql);
        return sql;
    }
    /**
     * Queries for the current mode and pushes the cursor into the list; it returns early when the
     * database file is missing, and needs tblview already assigned, which onCreateView does before
     * its first call.
     */
    public void reloaddata(){
        if(!mizsql.checkDataBase()) {Log.i("DB Not Exists","exit reloaddata");return;}

        String logmsg=String.format(Locale.US,"0525 RELOADDATA%d",index);
        Log.i(logmsg,logmsg);
        String inch=inchannel();
        Date dt=new Date();
        SimpleDateFormat dfymdhm   =new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.US);
        String now=dfymdhm.format(dt);
        String sql="";
        if(index==0){
            // Orders rows on air now by the fraction already elapsed: seconds since start divided
            // by 60 and by duration, e.g. 30 minutes into a 60 minute show gives 0.5. replace
            // turns the stored slashes into dashes so strftime can parse lstime.
            sql="select a.*,b.epg_name as epg_name,b.epg_type2 as epg_type2,0 as nextday from sheet a,pg b where a.epg_no=b.epg_no "+inch+" and '"+now+"' between lstime and letime order by (strftime('%s',datetime('now','localtime'))-strftime('%s',  replace(lstime,'/','-') ) )/60.0/duration";
        }
        else if(index==1){
            // Integer division of the seconds until start by 3600 is 0 for anything under an hour,
            // e.g. 59 minutes gives 0, so only rows starting within the hour pass.
            sql="select a.*,b.epg_name as epg_name,b.epg_type2 as epg_type2,0 as nextday from sheet a,pg b where a.epg_no=b.epg_no "+inch+" and '"+now+"' < lstime and (strftime('%s',  replace(lstime,'/','-') ) - strftime('%s',datetime('now','localtime')))/3600<1 order by lstime";
        }
        else if(index==2){
            // Labels the four day buttons tagged 0 to 3 with Traditional Chinese weekday names,
            // today with lbltoday, and wraps the selected day in parentheses.
            for(int day=0;day<4;day++){
                Date dayDate = new Date(dt.getTime()+ 86400000*day);
                SimpleDateFormat dfwkday = new SimpleDateFormat("E",Locale.TRADITIONAL_CHINESE);
                String label = dfwkday.format(dayDate);
                if(day==0) label=ApplicationBanner.ndlocalize.getString("lbltoday");
                if(day==this.segwkday) label="( "+label+" )";

                Button b=(Button) rv.findViewWithTag(Integer.toString(day));
                b.setText(label);
            }
            sql=reloaddata2();
        }
        else{
            // Favourites come from the settings database; entries whose start time has passed are
            // removed first, and any failure here is ignored.
            try{
                sql="select * from fav order by lstime";
                if(favsql==null) favsql=new SettingHelper(this.getActivity().getApplicationContext());
                favsql.openDataBase();
                favsql.execute("delete from fav where lstime<'"+now+"'");
            }catch(Exception ex){}
        }
        // The old cursor is closed before a new query replaces it, and mizsql is closed and
        // reopened on every reload.
        if(datacursor!=null) datacursor.close();
        if(mizsql!=null) mizsql.close();
        mizsql.openDataBase();
        if(favsql!=null)
            datacursor=favsql.query(sql);
        else{
            if(!mizsql.dbExists) return;
            datacursor=mizsql.query(sql);
        }
        // The first reload creates the adapter; later reloads hand it the new cursor and let
        // notifyDataSetChanged redraw the rows.
        if(tblview.getAdapter()==null){
            adapter=new vcAdapter(datacursor,this.getActivity().getApplicationContext());
            tblview.setAdapter(adapter);
        }else
            adapter.cursor=datacursor;
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops the 30 second refresh while the fragment is not in the foreground.
     */
    @Override
    public void onPause(){
		super.onPause();
		Log.i("onPause", "onPause");
		tt.cancel();
		timer.cancel();
		timer.purge();
	}
    
    public void onDestory(){
		super.onDestroy();
	}
    /**
     * A cancelled Timer cannot be scheduled again, so each resume makes a new task and Timer; the
     * first reload comes after 100 ms.
     */
    @Override
    public void onResume(){
		Log.i("onResume", "onResume");
		super.onResume();

		tt=new mytt();
		timer=new Timer();
		timer.scheduleAtFixedRate(tt,100,30000);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		favnd=getActivity().getSharedPreferences("favchannel",0);
		favnd_editor=favnd.edit();
        index = getArguments().getInt("index");
        segwkday=0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A fresh helper each time the view is created, for the database named in the localized
        // settings.
        mizsql=new DataBaseHelper(this.getActivity().getApplicationContext(),ApplicationBanner.ndlocalize.getString("DB_NAME"));
        View v=inflater.inflate(R.layout.fragment1, container, false);
        rv=v;
        downloadtab=(LinearLayout) rv.findViewById(R.id.downloadtab);
        Button btndownload = (Button) downloadtab.findViewById(R.id.btndownload);
        btndownload.setText(ApplicationBanner.ndlocalize.getString("btndownload"));
		{
			// The download button appears only when the database already exists; clicking it
			// empties the stored dbversion so the update task sees a version mismatch and
			// downloads again.
			if (!mizsql.checkDataBase())
				btndownload.setVisibility(View.GONE);
			else
				btndownload.setVisibility(View.VISIBLE);
			btndownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApplicationBanner app = (ApplicationBanner)getActivity().getApplication();
					if(app!=null){
						SharedPreferences settings=getActivity().getPreferences(0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("dbversion", "");
						editor.commit();
						app.rvc.showProgress = true;
						app.rvc.showProgressDialog();
						app.dbtask=new dbupdateastask(app.rvc);
						app.dbtask.execute();
					}
				}
			});
		}
        // The weekday bar is used only in day mode.
        if(this.index!=2) {
            LinearLayout wktab = (LinearLayout) rv.findViewById(R.id.wktab);
            wktab.setVisibility(View.GONE);
        }
		// Each day button's tag, 0 to 3, becomes segwkday before reloading.
		for(int i=0;i<4;i++){
            Button b=(Button) rv.findViewWithTag(Integer.toString(i));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button b = (Button) v;
                    segwkday = Integer.parseInt(b.getTag().toString());
                    reloaddata();
                }
            });
        }
        this.tblview = (ListView) v.findViewById(R.id.tblview);
        tblview.setOnItemClickListener(this);
        // The initial load runs only when the database file exists; later loads come from the
        // timer.
        if(mizsql.dbExists)
			this.reloaddata();
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Moves the cursor to the tapped row and copies every column as a string into a Bundle for
        // infovc.
        this.datacursor.moveToPosition(position);

        Bundle b=new Bundle();
        for(int i=0;i<datacursor.getColumnCount();i++){
            b.putString(datacursor.getColumnName(i),datacursor.getString(i));
        }
        Intent newIntent = new Intent(this.getActivity().getApplicationContext(),infovc.class);
        newIntent.putExtra("bundle", b);
        newIntent.putExtra("noothertime", false);

        startActivityForResult(newIntent,1);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds pgcell rows from the current cursor; reloaddata replaces cursor directly.
     */
    public class vcAdapter extends BaseAdapter {
		public int selectedpos;
		public Cursor cursor;
        public Context context;
		public vcAdapter(Cursor c,Context _context){
			this.cursor=c;
			this.selectedpos=-1;
            this.context=_context;
		}
		@Override
        public int getCount() {
			 // getCount also toggles the download prompt: shown when the query returned no rows,
			 // hidden when there are rows or in mode 3.
			 if(cursor!=null) {
                 if (index == 3)
                     downloadtab.setVisibility(View.GONE);
                 else {
                     if (cursor.getCount() == 0)
                         downloadtab.setVisibility(View.VISIBLE);
                     else
                         downloadtab.setVisibility(View.GONE);
                 }
                 return cursor.getCount();
             }
			 return 0;
		}

		@Override
        public Object getItem(int position) {
			cursor.moveToPosition(position);
			return cursor;
		}

		@Override
        public long getItemId(int position) {
			return position;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled pgcell when present; only its row data is replaced.
            pgcell c = (pgcell)convertView;
            try{
			
			cursor.moveToPosition(position);
			Bundle d= new Bundle();
			for(int j=0;j<cursor.getColumnCount();j++){
				d.putString(cursor.getColumnName(j), cursor.getString(j));
			}
			if(d!=null){
                if(c==null){
                    c=new pgcell(fragment1.this.getActivity().getApplicationContext(),null,d);
                    c.pvc=fragment1.this;
                }else{
                    c.nd=d;
                }

                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/dd HH:mm" ,Locale.US);
                SimpleDateFormat dfwkday = new SimpleDateFormat("E",Locale.TRADITIONAL_CHINESE);
                String nextwkday="";
                // Rows from the following broadcast date carry their weekday in parentheses next
                // to the time.
                if(d.getString("nextday").equals("1")) {
                    Date d1=sdf.parse(d.getString("lstime"));
                    nextwkday=dfwkday.format(d1);
                    nextwkday=String.format("(%s)",nextwkday);
                }
                double duration=Double.parseDouble(d.getString("duration"));
                Date dt=new Date();
                // Minutes from now to the start, negative once the program has begun. For a start
                // 90 minutes away num is 90, h 1 and m 31; for a show begun 15 minutes ago with
                // duration 60, rate is 0.25 and lblprogress is formatted with 25.0.
                int num= (int) (sdf.parse(d.getString("lstime")).getTime()-dt.getTime())/(60*1000);
                int h=Math.abs(num)/60;
                int m=Math.abs(num)%60+1;
                String progress="";
                if(num<0){
                    double rate= Math.abs(num)/duration;
                    if(rate>100.0) rate=100.0;
                    progress=String.format(ApplicationBanner.ndlocalize.getString("lblprogress"),100.0*rate);
                }else{
                    if(h>0) progress=String.format(ApplicationBanner.ndlocalize.getString("lblhour"),h);
                    if(m>0) progress+=String.format(ApplicationBanner.ndlocalize.getString("lblminute"),m);
                    if(progress.length()==0)
                        progress=ApplicationBanner.ndlocalize.getString("lblnowbegin");
                    else
                        progress=String.format(ApplicationBanner.ndlocalize.getString("lblafterbegin"),progress);
                }
                // Future days in day mode show no countdown.
                if(index==2 && segwkday>0) progress="";
                String epg_type="";
                if(d.getString("epg_type2","").length()>0) epg_type="("+d.getString("epg_type2")+")";
                c.btnch.setText(d.getString("ch_name")+" "+d.getString("ch_id"));
                c.lbl2.setText(d.getString("epg_name")+" "+epg_type);
                c.lbl3.setText(d.getString("stime")+"~"+d.getString("etime")+" "+nextwkday+"     "+progress);
                c.btnch.setVisibility(View.GONE);
                c.btnch.setVisibility(View.VISIBLE);
            }
			return c;
            }catch(Exception e){
                return c;
            }
			
		}
	
	}

    /**
     * Called by a cell's channel button through Ipgcell; opens othertimevc with that row's values
     * and chonly set.
     */
    @Override
    public void btnch_click(Bundle d) {
        Intent newIntent = new Intent(this.getActivity().getApplicationContext(), othertimevc.class);
        newIntent.putExtras(d);
        newIntent.putExtra("chonly", true);

        startActivityForResult(newIntent,1);
    }

}
