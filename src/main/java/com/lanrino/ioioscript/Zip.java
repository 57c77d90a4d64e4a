/*
 * Extracts a zip archive into a folder, and builds a zip archive from a folder tree by walking it
 * with the recursive addToZip. Both take paths relative to the script base folder. The "spk"
 * option renames .js files to .js.txt when zipping and renames .js.txt back to .js when unzipping,
 * and it also changes how entry paths are prefixed in addToZip.
 */
package com.lanrino.ioioscript;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip
{
	public static void Unzip(String zipPath, String destFolder, String options) throws IOException
	{
		options=options.toLowerCase(Locale.ROOT);

		zipPath=Utils.MapPaths(zipPath, IOIOScript.s_baseDir);
		destFolder=Utils.MapPaths(destFolder, IOIOScript.s_baseDir);

		File zipFile=new File(zipPath);
		File destFolderFile=new File(destFolder);
		ZipInputStream zin=new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		try
		{
			byte[] buffer=new byte[8192];
			ZipEntry entry;
			while( (entry=zin.getNextEntry())!=null )
			{
				String name=entry.getName();
				// replace changes every ".js.txt" in the name, not only a suffix.
				if( options.contains("spk") ) name=name.replace(".js.txt", ".js"); //.spk support.

				//guard against zip slip
				File outFile=new File(destFolderFile, name);
				String canonicalOut=outFile.getCanonicalPath();
				String canonicalDest=destFolderFile.getCanonicalPath();
				// The trailing separator stops a sibling such as "/data/out2" from passing as
				// inside "/data/out".
				String destPrefix=canonicalDest.endsWith(File.separator) ? canonicalDest : canonicalDest+File.separator;
				if( !canonicalOut.equals(canonicalDest) && !canonicalOut.startsWith(destPrefix) ) continue; //skip malicious entry silently

				// A directory entry creates its own folder; a file entry creates only its parent
				// folder.
				File parent=entry.isDirectory() ? outFile : outFile.getParentFile();
				if( !parent.isDirectory() && !parent.mkdirs() ) throw new FileNotFoundException("Failed to ensure directory: "+parent.getAbsolutePath());

				if( entry.isDirectory() ) continue;

				//stream-copy extracted file to disk
				FileOutputStream fos=new FileOutputStream(outFile);
				try
				{
					int n;
					while( (n=zin.read(buffer))!=-1 ) fos.write(buffer, 0, n);
				} finally { fos.close(); }

				//preserve zip entry modified time
				long entryTime=entry.getTime();
				// getTime returns -1 when the entry has no time, so such files keep the extraction
				// time.
				if( entryTime>0 ) outFile.setLastModified(entryTime);
			}
		} finally { zin.close(); }
	}

	public static void Zip(String sourceFolder, String destFile, String options) throws IOException
	{
		options=options.toLowerCase(Locale.ROOT);
		sourceFolder=Utils.MapPaths(sourceFolder, IOIOScript.s_baseDir);
		destFile=Utils.MapPaths(destFile, IOIOScript.s_baseDir);

        FileOutputStream outStream=new FileOutputStream(destFile);
        ZipOutputStream outZipStream=new ZipOutputStream(outStream);
        try
        {
            addToZip("", sourceFolder, outZipStream, options);
            outZipStream.flush();
            // Closing the ZipOutputStream writes the archive directory; the finally block still
            // closes the file if zipping fails first.
            outZipStream.close();
        } finally { outStream.close(); }
	}
	
	/**
	 * path is the folder prefix for entries below srcFolder. For a source "app" holding main.js
	 * and lib/util.js, plain mode gives "main.js" and "lib/util.js". With "spk" both get the
	 * source folder name, giving "app/main.js.txt" and "app/lib/util.js.txt".
	 */
	public static void addToZip(String path, String srcFolder, ZipOutputStream zip, String options) throws IOException
	{
		File folder = new File(srcFolder);
		if(folder.isDirectory())
		{
			String[] files=new File(srcFolder).list();
			for(String fileName : files)
			{
				// Without spk, a subfolder of sourceFolder keeps its name, e.g. lib/util.js.
				File sub=new File(srcFolder, fileName);
				if( path.equals("") && !options.contains("spk") && sub.isDirectory() )
				{
					for(String subName : sub.list()) addToZip(fileName, srcFolder + "/" + fileName + "/" + subName, zip, options);
					continue;
				}
				// Top-level files in plain mode get no prefix. In every other case the current
				// folder name is appended to the prefix before descending.
				if( path.equals("") && !options.contains("spk") ) addToZip(path, srcFolder + "/" + fileName, zip, options);
				else addToZip(new StringBuilder().append(path).append(path.length()>0 ? "/":"").append(folder.getName()).toString(), srcFolder + "/" + fileName, zip, options);
			}
		}
		else
		{ 
			byte[] buf=new byte[1024];
			int length;
			FileInputStream in=new FileInputStream(srcFolder);
			try
			{
				String fileName=folder.getName();
				if( options.contains("spk") && fileName.toLowerCase().endsWith(".js") ) fileName=fileName.replace(".js", ".js.txt"); //.spk support
				// putNextEntry closes any previous entry, so no explicit closeEntry is needed
				// between files.
				zip.putNextEntry(new ZipEntry(path + (path.length()>0 ? "/":"") + fileName));
				while((length=in.read(buf))>0)
				{
					zip.write(buf, 0, length);
				}
			}
			finally { in.close(); }
		}
	}
}
