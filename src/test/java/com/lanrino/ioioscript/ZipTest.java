/*
 * Exercises the Zip commands both through the script bridge and directly, on files made in a
 * temporary folder. Each test writes a small tree, zips or unzips it, then reads the archive's
 * entry names or the extracted bytes back. SPK mode is checked to put entries under the folder's
 * name and give scripts a .txt suffix, and unzipping in that mode to undo the suffix.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipTest
{
	/**
	 * Each test gets a fresh folder that is removed afterwards, so tests that reuse names like
	 * "out" never see each other's files.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws Exception
	{
		// Creating the parents first lets callers pass nested paths such as img/a.png.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test public void spkZipStoresScriptsAsTextAndUnzipTurnsThemBack() throws Exception
	{
		File app = new File(tmp.getRoot(), "App");
		write(new File(app, "App.js"), "main");
		write(new File(app, "img/a.png"), "png");
		String spk = new File(tmp.getRoot(), "App.spk").getPath();

		JavaScriptInterface script = Events.app(Robolectric.buildActivity(IOIOScript.class).setup().get());
		// An empty string is what the bridge returns when zipping succeeds.
		assertEquals("", script.Call("Zip", "Zip", Events.args(app.getPath(), spk, "SPK")));

		List<String> names = new ArrayList<String>();
		try( ZipFile zf = new ZipFile(spk) ) { for( ZipEntry e : Collections.list(zf.entries()) ) names.add(e.getName()); }
		Collections.sort(names);
		// Entries sit under App/, and only the script gains .txt while the png keeps its name.
		// Sorting first makes the check independent of the archive's order.
		assertEquals("[App/App.js.txt, App/img/a.png]", names.toString());

		File out = tmp.newFolder("out");
		// The mode is given in lower case here, while zipping used "SPK".
		script.Call("Zip", "Unzip", Events.args(spk, out.getPath(), "spk"));
		assertEquals("main", read(new File(out, "App/App.js")));
		assertEquals("png", read(new File(out, "App/img/a.png")));
	}

	@Test public void plainZipHasNoFolderPrefixAndKeepsScriptNames() throws Exception
	{
		File src = tmp.newFolder("src");
		write(new File(src, "a.js"), "x");
		String zip = new File(tmp.getRoot(), "a.zip").getPath();
		Zip.Zip(src.getPath(), zip, "");
		try( ZipFile zf = new ZipFile(zip) ) { assertNotNull(zf.getEntry("a.js")); }
	}

	@Test public void unzipSkipsEntriesThatLeaveTheDestinationAndKeepsEntryTimes() throws Exception
	{
		File zip = new File(tmp.getRoot(), "evil.zip");
		try( ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip)) )
		{
			for( String name : new String[]{ "../out2/evil.txt", "ok.txt" } )
			{
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(1500000000000L);
				zos.putNextEntry(entry);
				zos.write("data".getBytes());
			}
		}
		File out = tmp.newFolder("out");
		Zip.Unzip(zip.getPath(), out.getPath(), "");
		// Zip entry times are stored at two-second resolution, so both sides are compared in 2000
		// ms units.
		assertEquals(1500000000000L / 2000, new File(out, "ok.txt").lastModified() / 2000);
		// The ../ in the first entry would put it in a sibling of out, so its absence shows that
		// entry was skipped.
		assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
	}

	@Test public void plainZipKeepsSubfolderNames() throws Exception
	{
		File src = tmp.newFolder("Site");
		write(new File(src, "a/index.html"), "a");
		write(new File(src, "b/index.html"), "b");
		String zip = new File(tmp.getRoot(), "site.zip").getPath();
		Zip.Zip(src.getPath(), zip, "");
		File out = tmp.newFolder("out");
		Zip.Unzip(zip, out.getPath(), "");
		// Both files are named index.html, so reading b's content back shows the subfolder paths
		// were kept apart.
		assertEquals("b", read(new File(out, "b/index.html")));
	}
}
