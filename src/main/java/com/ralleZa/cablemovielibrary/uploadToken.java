/*
 * Sends a registration token to a push endpoint on a background thread, then can show a toast and
 * store the token. doInBackground fills the shared fields registration, type and isShowMsg from
 * params, and onPostExecute then reads them. The caller must set context and pvc before execute,
 * since both methods use them.
 */
package com.ralleZa.cablemovielibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class uploadToken  extends AsyncTask<String, String, String>{
	 public Context context;
	 private Boolean isShowMsg=false;
	 public rootvc pvc;
	 ApplicationBanner app;
	 private String type;
	 String registration="";

	
    @Override
    protected String doInBackground(String... params) {
    try{
    	app=(ApplicationBanner) this.context.getApplicationContext();

    	registration =params[0];
    	
    	type=params[1];
    	
    	// Only a third argument of exactly "1" turns the toast on; any other value leaves it off.
    	if(params[2].equals("1")){
    		isShowMsg=true;
    	}
    	
    	String url="";
    	
    	// The base URL depends on app.version(). If it matches neither value, url stays empty, new
    	// URL throws, and the catch returns the failure marker.
    	if(app.version().equals("com.ralleza.cablemovieuk")){
   			url="http://pushserver.example/ukcablemovie/addPush.php?";
    	}
    	else if (app.version().equals("com.ralleza.cablemovie")){
              url="http://pushserver.example/cablemovie/addPush.php?android=1&type="+type+"&token="+registration;
   		  String url2="http://pushserver.example/cablemovie/addPush.php?";
           	url=url2;
           	}    	
    	
       
		
		// The token is URL-encoded so characters such as '+' or '=' survive in the query string;
		// type is appended as given.
		String param = String.format("android=2&type=%s&token=%s", type,URLEncoder.encode(registration, "utf-8"));
		
		URL link = new URL(url+param);
		

       URLConnection conn = link.openConnection(); 
        BufferedReader rd = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) 
            {
                sb.append(line);
            }
            rd.close();
       // The response body is read to the end but not used; the empty string is the success signal
       // for onPostExecute.
       return "";
    }catch(Exception e){
    	Log.wtf("uploadToken",e.getLocalizedMessage());
    	return "uploadTokenFailed";
    }
 
    }
    @Override
    protected void onPostExecute(final String as) {

    	if(isShowMsg){
    		// Type "0" picks the off message and "1" the on message; other values show no toast.
    		if(type.equals("0")){
    			Toast.makeText(context, ApplicationBanner.ndlocalize.getString("sendc2dm_off"), Toast.LENGTH_SHORT).show();
    		}else if(type.equals("1")){
    			Toast.makeText(context, ApplicationBanner.ndlocalize.getString("sendc2dm_on"), Toast.LENGTH_SHORT).show();
    		}
    	}
 	   // Only the empty result of a completed request reaches storeRegistrationId, so a failed
 	   // upload never stores the token.
 	   if(as.length()==0){
 		  pvc.storeRegistrationId(pvc, registration);
  	  
 	   }
}
}
