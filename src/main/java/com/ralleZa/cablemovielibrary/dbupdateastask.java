/*
 * Downloads a zipped database archive in the background, resuming a partial download with an HTTP
 * Range request, unpacks its entries into the database folder and records the new version in the
 * activity's preferences. doInBackground compares the stored dbversion with the one in app.mdkey
 * and calls downloadzip only when they differ or the database file is missing; downloadzip retries
 * streamit up to five times before extracting. Progress flows through publishProgress to the
 * rootvc progress dialog, and the returned string tells onPostExecute the outcome: any non-empty
 * result counts as success.
 */
package com.ralleZa.cablemovielibrary;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.dd.plist.NSDictionary;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class dbupdateastask extends AsyncTask<Object, Integer, String> {
    /**
     * Folder that extracted entries are written to; it ends with a separator because entry names
     * are appended to it by plain string concatenation.
     */
    private String DB_PATH;
    private String DB_NAME;

    rootvc pvc;
    /**
     * Expected size of the whole archive in bytes, used as the divisor for progress percentages.
     */
    int fileLength;
    public String lasterr;

    Bundle ndlocalize;
    String versioncode;
    ApplicationBanner app;
    public dbupdateastask(rootvc viewcontroller)  {
		super();
		pvc=viewcontroller;
        app= (ApplicationBanner)pvc.getApplication();
		DB_PATH=app.ndlocalize.getString("DB_PATH");
        DB_NAME=app.ndlocalize.getString("DB_NAME");
        File SDRoot=pvc.getApplicationContext().getExternalFilesDir(null);
        // The app's external files folder replaces the configured path whenever external storage
        // is available; doInBackground repeats the same choice before each run.
        if(SDRoot!=null) DB_PATH=SDRoot.getAbsolutePath()+"/";
	}

    /**
     * Appends the download to any bytes already in myTempFile and returns false on any
     * IOException, so the caller can retry; the retry then resumes from the new partial size.
     */
    private boolean streamit(String dburl,File myTempFile){
        boolean result=false;
        try {
            URL myURL = new URL(dburl);
            HttpURLConnection urlConnection = (HttpURLConnection) myURL.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestProperty("User-Agent", "Cablemovie"+app.version());
            urlConnection.setRequestProperty("Accept","*/*");
            if(myTempFile.exists()) {
                // Asks only for the missing tail, e.g. with 400000 bytes on disk the header is
                // bytes=400000-; the reported content length then covers only that tail, so the
                // partial size is added to get the full archive size.
                urlConnection.setRequestProperty("Range", "bytes=" + myTempFile.length() + "-");
                fileLength = urlConnection.getContentLength();
                fileLength += myTempFile.length();
            }else
                fileLength = urlConnection.getContentLength();
            urlConnection.connect();
            // A status other than 206 means the server ignored the range and sends the whole file,
            // so the partial file is dropped and the length reset; the append-mode stream below
            // then starts from an empty file.
            if(urlConnection.getResponseCode()!=206 && myTempFile.exists()){
                myTempFile.delete();
                fileLength = urlConnection.getContentLength();
            }
            BufferedInputStream is= new BufferedInputStream(urlConnection.getInputStream());
            FileOutputStream fos=new FileOutputStream(myTempFile, true);
            byte[] buf=new byte[1048576/8];
            int numread;
            // Counting starts from the bytes already on disk, so a resumed download continues from
            // its earlier percentage.
            int total= (int) myTempFile.length();
            while (true) {
                numread = is.read(buf);
                total += numread;
                Log.i("WriteBuffer",String.format("%d",total));
                if (numread <= 0) break;
                fos.write(buf, 0, numread);
                // Percentage of the full archive, for example 600000 of 1200000 bytes gives 50, in
                // long arithmetic so that archives over 21 MB don't overflow. If
                // the server sends no length, fileLength is not positive and the value is
                // meaningless or the division throws.
                publishProgress((int) (total * 100L / fileLength));
            }
            urlConnection.disconnect();
            is.close();
            fos.flush();fos.close();
            result=true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Returns true only when the download succeeded and every entry was read without an
     * IOException.
     */
    protected boolean downloadzip(String dburl){
        // accessing the SD Card, then reading and writing a .zip file to it
        boolean result=false;

        File SDCardRoot=pvc.getExternalFilesDir("zip");

        File myTempFile = new File(SDCardRoot,"moviedb.zip");

        // code for accessing the new .zip file
        int retrycount=5;
        // Each failed attempt leaves the partial file for the next attempt to resume; after the
        // fifth failure (retrycount going from 5 down to 0) the partial file is deleted so a later
        // run starts over.
        while(!streamit(dburl,myTempFile)){

            retrycount--;
            if(retrycount==0) {myTempFile.delete();return false;}
        }
        FileInputStream fis=null;
        try {
            fis = new FileInputStream(myTempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        ZipInputStream zis=new ZipInputStream(new BufferedInputStream(fis));
        try{
            ZipEntry ze;
            int count;
            byte[] buf = new byte[1048576/8];
            // Canonical base path with a trailing separator, so the prefix test cannot match a
            // sibling folder whose name merely begins with the same characters.
            String basePath = new File(DB_PATH).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) basePath += File.separator;

            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                String outFileName = DB_PATH+filename;
                String outFileNameTemp = DB_PATH+filename+"temp";
                // Entries whose names resolve outside the database folder, for example through ..
                // segments, are skipped instead of written.
                if (!new File(outFileNameTemp).getCanonicalPath().startsWith(basePath)
                        || !new File(outFileName).getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                // Each entry goes to a side file first and is renamed over the existing file only
                // once fully written, so an IOException mid-entry leaves the old file in place.
                FileOutputStream fos = new FileOutputStream(outFileNameTemp);
                while((count = zis.read(buf))!=-1){
                    fos.write(buf, 0, count);
                }
                fos.flush();
                fos.close();
                new File(outFileName).delete();
                new File(outFileNameTemp).renameTo(new File(outFileName));
                // With the archive gone, the next download starts fresh instead of sending a Range
                // request for a finished file.
                myTempFile.delete();
            }
            result=true;
        }catch(IOException ioe){
            ioe.printStackTrace();
            return false;
        }finally{
            //we must always close the zip file.
            try {zis.close();} catch (IOException e) {e.printStackTrace();}
        }
        return result;
	}
    
    @Override
	protected String doInBackground(Object... params) {
        SharedPreferences settings=pvc.getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		String olddbversion = settings.getString("dbversion", "");
		File dbFile;
        File SDRoot=pvc.getExternalFilesDir(null);
        if(SDRoot!=null) DB_PATH=SDRoot.getAbsolutePath()+"/";
		dbFile = new File(DB_PATH,DB_NAME);
		String result="";
		NSDictionary d;
		try {
            // With no metadata in app.mdkey nothing is compared or downloaded, and the empty
            // result is reported as a failure.
            d  = app.mdkey;
            if(d==null) {result="";}
            else{
                // Same version and database file present: only the last-update time is refreshed,
                // and the placeholder xxx serves as a non-empty success value.
                if (olddbversion.equals(d.get("dbversion").toString()) && dbFile.exists()) {
                    long nowlong = new Date().getTime();
                    editor.putLong("lastupdate", nowlong);
                    editor.commit();
                    Log.i("update no need", "update no need");
                    result="xxx";
                }
                else {
                    // The new version and time are stored only after a successful download and
                    // extraction, so a failed run is retried on the next check.
                    if(downloadzip(app.ndlocalize.getString("DB_URL"))){
                        editor.putString("dbversion", d.get("dbversion").toString());
                        long nowlong = new Date().getTime();
                        editor.putLong("lastupdate", nowlong);
                        editor.commit();
                        result=d.get("dbversion").toString();
                    }
                    else
                        result="";
                }
            }
        }catch(Exception e){e.printStackTrace();}
		return result;
	}
	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		// Only an empty response counts as failure, and FirstDownloadFailed runs only while a
		// progress dialog exists.
		if(response.length()>0)
			Log.i("DB Updated Success",  "");
		else{
            if(pvc.m_ProgressDialog!=null)
                pvc.FirstDownloadFailed();
		}
        if(pvc.m_ProgressDialog!=null) pvc.showresult(response);
	}

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the main thread for each publishProgress call, with a value from 0 to 100.
        if(pvc.m_ProgressDialog!=null) pvc.m_ProgressDialog.setProgress(progress[0]);
    }
}
