/*
 * Robolectric tests of DirectoryHelper.walk, whose JSON maps each visited folder path to an array
 * of entries that carry a name. The tree built before each test, with two root files, sub/c.txt,
 * sub/deep/d.txt and an empty folder, is walked plainly, with the folders, files and noempty
 * options, with a substring or regex name filter, under level and file budgets, and through a
 * granted document tree from TreeProvider.
 */
package com.lanrino.ioioscript;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SafDocument;

@RunWith(RobolectricTestRunner.class)
public class DirectoryHelperTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File root;

	@Before public void tree() throws Exception
	{
		ChromeClient.s_ctx = RuntimeEnvironment.getApplication();
		root = tmp.newFolder("root");
		// Each file holds one byte; mkdirs creates sub and sub/deep on the way.
		for( String f : new String[]{ "b.txt", "A.js", "sub/c.txt", "sub/deep/d.txt" } )
		{
			File file = new File(root, f);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), "x".getBytes());
		}
		new File(root, "empty").mkdirs();
	}

	private static String names(JSONArray a) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// Joins the entries' name fields with commas, with none after the last.
		for( int i = 0; i < a.length(); i++ ) sb.append(a.getJSONObject(i).getString("name")).append(i < a.length() - 1 ? "," : "");
		return sb.toString();
	}

	@Test public void walksFoldersIntoJsonSortedWithFoldersAndFilesOptions() throws Exception
	{
		String r = root.getPath();
		JavaScriptInterface script = Events.app(Robolectric.buildActivity(IOIOScript.class).setup().get());
		// Goes through the script bridge with a trailing slash, yet the keys come back as r and
		// r/sub without it.
		JSONObject all = new JSONObject(script.Call("DirectoryHelper", "walk", Events.args(r + "/", null, 0, 0, "alphasort")));
		// alphasort ignores case, so A.js comes before b.txt, and folders are sorted in among the
		// files by name.
		assertEquals("A.js,b.txt,empty,sub", names(all.getJSONArray(r)));
		assertEquals("c.txt,deep", names(all.getJSONArray(r + "/sub")));
		assertEquals(0, all.getJSONArray(r + "/empty").length());

		// folders keeps only folder entries, and noempty drops empty folders both from their
		// parent's list and as keys.
		JSONObject folders = new JSONObject(DirectoryHelper.walk(r, null, 0, 0, "folders,alphasort,noempty"));
		assertEquals("sub", names(folders.getJSONArray(r)));
		assertFalse(folders.has(r + "/empty"));

		JSONObject files = new JSONObject(DirectoryHelper.walk(r, null, 0, 0, "files,alphasort"));
		assertEquals("A.js,b.txt", names(files.getJSONArray(r)));
		assertEquals("d.txt", names(files.getJSONArray(r + "/sub/deep")));
	}

	@Test public void prefixMatchesSubstringsInAnyCaseOrAWholeRegex() throws Exception
	{
		String r = root.getPath();
		// As a substring filter, ".txt" drops A.js from the root list.
		JSONObject plain = new JSONObject(DirectoryHelper.walk(r, ".txt", 0, 0, "alphasort"));
		assertEquals("b.txt", names(plain.getJSONArray(r)));
		assertEquals("d.txt", names(plain.getJSONArray(r + "/sub/deep")));

		// The match ignores case, and "a." occurs only in A.js.
		JSONObject upper = new JSONObject(DirectoryHelper.walk(r, "A.", 0, 0, ""));
		assertEquals("A.js", names(upper.getJSONArray(r)));

		// With regex the pattern is [A-Z]\.js and must match the whole name.
		JSONObject regex = new JSONObject(DirectoryHelper.walk(r, "[A-Z]\\.js", 0, 0, "regex"));
		assertEquals("A.js", names(regex.getJSONArray(r)));
	}

	@Test public void levelAndFileBudgetsStopTheWalk() throws Exception
	{
		String r = root.getPath();
		// Level budget 2 lists deep inside sub but gives deep no key of its own.
		JSONObject two = new JSONObject(DirectoryHelper.walk(r, null, 2, 0, "alphasort"));
		assertEquals("c.txt,deep", names(two.getJSONArray(r + "/sub")));
		assertFalse(two.has(r + "/sub/deep"));

		// File budget 1 stops the walk after A.js, so only the root key exists, with one entry.
		JSONObject one = new JSONObject(DirectoryHelper.walk(r, null, 0, 1, "alphasort"));
		assertEquals(1, one.length());
		assertEquals("A.js", names(one.getJSONArray(r)));
	}

	@Test public void grantedTreeIsWalkedThroughItsDocuments() throws Exception
	{
		// Before the grant, a plain path gives no SafDocument.
		assertNull(Utils.GetSafDoc(null, root.getPath(), false));
		TreeProvider.grant(root);
		String granted = TreeProvider.path("");

		// A path under the granted tree maps to a document; a path outside it gives null.
		SafDocument doc = Utils.GetSafDoc(null, TreeProvider.path("/sub/c.txt"), false);
		assertEquals("c.txt", doc.getName());
		assertTrue(doc.isFile());
		assertNull(Utils.GetSafDoc(null, "/nowhere/x", false));

		JSONObject json = new JSONObject(DirectoryHelper.walk(granted, null, 0, 0, "alphasort"));
		assertEquals("A.js,b.txt,empty,sub", names(json.getJSONArray(granted)));
		assertEquals("d.txt", names(json.getJSONArray(granted + "/sub/deep")));
	}

	@Test public void fileBudgetSpentInASubfolderStopsItsParentToo() throws Exception
	{
		Files.write(new File(root, "z.txt").toPath(), "x".getBytes());
		String r = root.getPath();
		// Folders count toward the budget too: A.js, b.txt, empty and sub make 4, and then c.txt
		// in sub makes 5. So deep and the root's z.txt are never reached.
		JSONObject json = new JSONObject(DirectoryHelper.walk(r, null, 0, 5, "alphasort"));
		assertEquals("A.js,b.txt,empty,sub", names(json.getJSONArray(r)));
		assertEquals("c.txt", names(json.getJSONArray(r + "/sub")));
	}
}
