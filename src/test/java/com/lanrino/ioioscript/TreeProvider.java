/*
 * Serves a local folder as a Storage Access Framework document provider. grant sets root,
 * registers the provider under AUTHORITY and takes a persistable read grant on the tree
 * "primary:Granted". Document ids are that tree id followed by a path relative to root, and file
 * maps an id back to a File. query answers either one document or a folder's children, filling
 * only the requested columns. openFile opens a file read-only. Writes are not supported.
 */
package com.lanrino.ioioscript;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a document provider over a local folder, granted to the app as the tree
 * "primary:Granted", so /sdcard/Granted reaches its files only through the Storage Access Framework.
 */
public class TreeProvider extends ContentProvider
{
	public static final String AUTHORITY = "test.documents";
	/**
	 * Shared by every instance and set by grant, so it must be set before any query or open.
	 */
	public static File root;

	/** Registers the provider, grants its tree and returns the folder it serves. */
	public static File grant(File folder)
	{
		root = folder;
		Robolectric.setupContentProvider(TreeProvider.class, AUTHORITY);
		Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Granted");
		RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return folder;
	}

	/** The path that the app asks for, under the granted tree. */
	public static String path(String rel)
	{
		// For example, path("/a.txt") gives the external storage path followed by
		// "/Granted/a.txt".
		return Environment.getExternalStorageDirectory().getPath() + "/Granted" + rel;
	}

	private static File file(String docId)
	{
		// Strips the tree id: "primary:Granted/site" maps to root/site, and the bare tree id maps
		// to root itself.
		return new File(root, docId.substring("primary:Granted".length()));
	}

	@Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order)
	{
		MatrixCursor c = new MatrixCursor(projection);
		// A ".../children" uri lists the folder's entries; any other uri gives one row for the
		// document itself.
		boolean children = uri.getPath().endsWith("/children");
		String id = children ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getDocumentId(uri);
		File f = file(id);
		// An id with no file gives an empty cursor, not an error.
		if( !f.exists() ) return c;
		File[] list = children ? f.listFiles() : new File[]{ f };
		for( File e : list )
		{
			// A child's id is its parent's id plus "/" and its name, so file can map it back.
			String docId = children ? id + "/" + e.getName() : id;
			Object[] row = new Object[projection.length];
			for( int i = 0; i < projection.length; i++ )
			{
				String col = projection[i];
				// Columns this loop does not know are left null. Every file that is not a folder
				// is reported as text/plain.
				if( col.equals(Document.COLUMN_DOCUMENT_ID) ) row[i] = docId;
				else if( col.equals(Document.COLUMN_DISPLAY_NAME) ) row[i] = e.getName();
				else if( col.equals(Document.COLUMN_MIME_TYPE) ) row[i] = e.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain";
				else if( col.equals(Document.COLUMN_SIZE) ) row[i] = e.length();
				else if( col.equals(Document.COLUMN_LAST_MODIFIED) ) row[i] = e.lastModified();
			}
			c.addRow(row);
		}
		return c;
	}

	@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
	{
		// Opens read-only whatever mode is asked for.
		return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/**
	 * The remaining operations do nothing: no type is given, and nothing is inserted, deleted or
	 * updated.
	 */
	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String sel, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
}
