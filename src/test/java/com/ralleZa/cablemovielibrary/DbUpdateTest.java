/*
 * Robolectric tests of the database download, run on the server and launcher that StartedApp
 * provides. A cut-off zip is resumed with a Range request, a server that ignores ranges still
 * leads to a full download, zip entries that point outside the files folder are not written, and
 * an empty tab's download button starts another download. A download counts as done when the
 * stored dbversion equals the server's and tab 2 shows rows.
 */
package com.ralleZa.cablemovielibrary;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbUpdateTest extends StartedApp {
	Context app = RuntimeEnvironment.getApplication();

	File partial(byte[] bytes) throws Exception {
		// zip/moviedb.zip under the external files dir is the partial file the resume test expects
		// the download to continue from.
		File f = new File(app.getExternalFilesDir("zip"), "moviedb.zip");
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	boolean dbMatchesServer() {
		return server.dbversion.equals(a.getPreferences(0).getString("dbversion", ""))
				&& AppLauncher.rows(a, 2).size() > 0;
	}

	@Test
	public void cutOffDownloadResumesWithRange() throws Exception {
		// With 1000 bytes already present, the request must ask for bytes=1000-, and the partial
		// file must be gone once it is unpacked.
		File f = partial(Arrays.copyOf(server.zip, 1000));
		start();
		assertTrue(server.requests.toString(), server.requests.contains("GET /cablemovie/moviedb.zip range=bytes=1000-"));
		assertTrue(dbMatchesServer());
		assertFalse(f.exists());
	}

	@Test
	public void serverIgnoringRangeRestartsTheDownload() throws Exception {
		server.acceptRanges = false;
		// Five bytes the server will not continue from; the download must still end with the
		// server's database.
		partial(new byte[] {1, 2, 3, 4, 5});
		start();
		assertTrue(dbMatchesServer());
	}

	@Test
	public void archiveEntryOutsideTheFolderIsNotWritten() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// ../escaped.txt would land in the parent of the files dir; neither it nor its temp name
		// may appear there, while inside.txt is unpacked.
		zip.putNextEntry(new ZipEntry("../escaped.txt"));
		zip.write("x".getBytes());
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("inside.txt"));
		zip.write("y".getBytes());
		zip.close();
		server.zip = bytes.toByteArray();
		start();
		File dir = app.getExternalFilesDir(null);
		assertTrue(new File(dir, "inside.txt").exists());
		assertFalse(new File(dir.getParentFile(), "escaped.txt").exists());
		assertFalse(new File(dir.getParentFile(), "escaped.txttemp").exists());
	}

	@Test
	public void downloadButtonOfAnEmptyTabDownloadsAgain() throws Exception {
		start();
		start(); // its pages are made with the database there, so they offer the download button
		// With that channel stored as a favourite, page 0 is expected to show the empty-tab
		// download area after reloaddata.
		app.getSharedPreferences("favchannel", 0).edit().putString("無此頻道", "Y").commit();
		fragment1 f = page(0);
		f.reloaddata();
		Button b = (Button) f.getView().findViewById(R.id.btndownload);
		assertEquals(View.VISIBLE, f.downloadtab.getVisibility());
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
		assertNotNull(a.m_ProgressDialog);
		AppLauncher.waitForDownload(a.app);
		// Exactly two zip requests over the two starts and the click, and the dialog is cleared
		// once the task has finished.
		assertEquals(2, server.requests.stream().filter(r -> r.contains("moviedb.zip")).count());
		assertNull(a.m_ProgressDialog);
	}
}
