/*
 * Walks a directory tree into JSON: an object whose keys are directory paths and whose values are
 * arrays of entry records (name, isFile, modified, length, hidden). walk parses the option string,
 * sets the two static budgets and maps the path, then listEntries recurses. Each folder is read
 * through a SafDocument when Utils.GetSafDoc returns one, and through java.io.File otherwise. Name
 * filtering applies per entry, but folders are descended whether or not they match, and folders
 * left empty are pruned when noEmpty is set.
 */
package com.lanrino.ioioscript;

import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EntryComparator;
import unnamed.SafDocument;

public class DirectoryHelper 
{
	public static final String TAG = "Nxt";
	
	/**
	 * Budgets shared by every recursion level and reset by each walk: remainingFiles counts
	 * entries still allowed, and remainingDirs the depth still allowed, since listEntries takes
	 * one unit on entry and gives it back on exit.
	 */
	public static int remainingFiles;
	public static int remainingDirs;
	
    public static void listEntries(String path, String prefix, boolean showFiles, boolean showFolders, boolean alphaSort, boolean regex, boolean noEmpty, JSONObject dirJson)
    {
        // Example with maxLevels 2: the root call drops the budget to 1, its child call drops it
        // to 0 and still lists the child, but the child cannot descend further, so two levels are
        // listed.
        if (remainingDirs-- <= 0)
            return;

        SafDocument dirEntry = Utils.GetSafDoc(null, path, false);
        SafDocument[] safEntries = (dirEntry != null ? dirEntry.listFiles() : null);
        File directory = (dirEntry != null ? null : new File(path));
        File[] entries = (dirEntry != null ? null : directory.listFiles());
        int N = (safEntries != null ? safEntries.length : (entries != null ? entries.length : 0));
        // An unreadable or empty folder returns its depth unit and leaves its array empty for the
        // caller to prune.
        if (N == 0)
        {
        	++remainingDirs;
            return;
        }
        // comparator mode 2 sorts SAF entries, mode 3 sorts files
        if (alphaSort == true)
        	if (safEntries != null) Arrays.sort(safEntries, new EntryComparator(2));
        	else Arrays.sort(entries, new EntryComparator(3));

        for (int i = 0; i < N; i++)
        {
            SafDocument entry = (safEntries != null ? safEntries[i] : null);
        	File entry2 = (safEntries != null ? null : entries[i]);
        	String name = (entry != null ? entry.getName() : entry2.getName());
            if (name == null)
				continue;
			
            boolean isFile = (entry != null ? entry.isFile() : entry2.isFile());
            String childPath = (path + "/" + name);
            
            try
            {
            	String lowercaseName = name.toLowerCase(Locale.ROOT); 
            	// Plain matching is a case-insensitive substring test. Regex uses String.matches,
            	// which must match the whole original name.
            	if (prefix == null || prefix.length() == 0 || (regex != true && lowercaseName.contains(prefix.toLowerCase(Locale.ROOT))) || (regex == true && name.matches(prefix)))
				{	
		            boolean hasChildren = false;
		            if (isFile == false && noEmpty == true)
		            {
		            	if (entry != null)
		            	{
		            		SafDocument children[] = entry.listFiles();
		            		hasChildren = (children != null && children.length > 0);
		            	}
		            	else
		            	{
		            		File children[] = entry2.listFiles();
		            		hasChildren = (children != null && children.length > 0);
		            	}
		            }
					// Empty folders are dropped when noEmpty is set; if neither showFiles nor
					// showFolders is set, both kinds are kept.
					if ((isFile || !noEmpty || hasChildren) && ((!isFile && showFolders == true) || (isFile && showFiles == true) || (showFolders != true && showFiles != true)))
					{
						// Document entries count as hidden by a leading dot, plain files by
						// File.isHidden.
						JSONObject thisDir = new JSONObject()
	                        .put("name", name)
	                        .put("isFile", isFile)
	                        .put("modified", (entry != null ? entry.lastModified() : entry2.lastModified()))
	                        .put("length", (entry != null ? entry.length() : entry2.length()))
	                        .put("hidden", (entry != null ? name.startsWith(".") : entry2.isHidden()));
	                    // The array for path must already exist: walk and the recursion below
	                    // create it before listing.
	                    dirJson.getJSONArray(path).put(thisDir);
	                    if (--remainingFiles <= 0)
	                    	return;
					}
				}
	            if (remainingDirs > 0 && isFile == false)
	            {           
	                // The child's array is created before recursing so the child can append to it,
	                // then removed if it stayed empty under noEmpty.
	                dirJson.put(childPath, new JSONArray());
	                listEntries(childPath, prefix, showFiles, showFolders, alphaSort, regex, noEmpty, dirJson);
            		if (noEmpty == true && dirJson.getJSONArray(childPath).length() == 0)
            			dirJson.remove(childPath);
            		// A budget spent in the subfolder stops this level too.
            		if (remainingFiles <= 0)
            			return;
	            }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Failed list files", e);
            }
        }
        ++remainingDirs;
    }

    public static String walk(String path, String prefix, int maxLevels, int maxFiles, String options) throws JSONException
    {
    	// Options are found by substring in the lowercased string, so their order and separators
    	// do not matter; noEmpty is also forced on by the files option or by a non-empty prefix.
    	String lowerOptions = options.toLowerCase(Locale.ROOT);
    	boolean alphasort = (lowerOptions.indexOf("alphasort") > -1);
    	boolean files = (lowerOptions.indexOf("files") > -1);
    	boolean folders = (lowerOptions.indexOf("folders") > -1);
    	boolean regex = (lowerOptions.indexOf("regex") > -1);
    	boolean noEmpty = (lowerOptions.indexOf("noempty") > -1 || (files == true) || (prefix != null && prefix.length() > 0));
    	// Non-positive limits fall back to defaults of 100 levels and 1000000 entries.
    	remainingDirs = (maxLevels > 0 ? maxLevels : 100);
    	remainingFiles = (maxFiles > 0 ? maxFiles : 1000000);
    	path = Utils.MapPaths(path, IOIOScript.s_baseDir);
        // A trailing slash is trimmed, so the keys read "/sdcard" rather than "/sdcard/"; a bare
        // "/" is left alone.
        if (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        JSONObject dirJson = new JSONObject();
        dirJson.put(path, new JSONArray());
        listEntries(path, prefix, files, folders, alphasort, regex, noEmpty, dirJson);
		if (noEmpty == true && dirJson.getJSONArray(path).length() == 0)
			dirJson.remove(path);
        return dirJson.toString();
    }

}
