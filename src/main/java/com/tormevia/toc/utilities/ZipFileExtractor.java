/*
 * Extracts a zip archive at a given path into a "www" folder under the app's private files
 * directory. The constructor fixes that target folder and creates it. unzipFile then reads the
 * archive entry by entry, making folders for directory entries and copying each file's bytes
 * through a 1 KB buffer, and reports success as a boolean.
 */
package com.tormevia.toc.utilities;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFileExtractor {
	
	private String TAG = "UnzipFileManager";

	Context mContext;
	String zipFileLocation;
	String unzipLocation;
	
	
	public ZipFileExtractor(Context mContext, String zipFileLocation) {
		Log.d(TAG, "Trying to unzip File from " + zipFileLocation);
		this.mContext = mContext;
		this.zipFileLocation = zipFileLocation;
		
		// The trailing slash matters because entry names are appended directly, so "a/b.txt"
		// becomes the files directory plus "/www/a/b.txt".
		this.unzipLocation = this.mContext.getFilesDir() +  "/www/";
		Log.d(TAG, "Unzipping to              " + this.unzipLocation);
		_dirChecker("");	}
	
	
	/**
	 * @return false when the archive could not be read or written out.
	 */
	public boolean unzipFile()
	{
		try  {
		     FileInputStream fin = new FileInputStream(zipFileLocation);
		     ZipInputStream zin = new ZipInputStream(fin);
		     ZipEntry ze = null;
		     while ((ze = zin.getNextEntry()) != null) {
		        Log.d(TAG, "Unzipping " + ze.getName());

		        // Skip entries that would end up outside the target folder
		        File outFile = new File(unzipLocation + ze.getName());
		        // Adding the separator makes a sibling folder such as "www2" fail the prefix test,
		        // and an entry resolving to the target folder itself is skipped too.
		        if (!outFile.getCanonicalPath().startsWith(new File(unzipLocation).getCanonicalPath() + File.separator)) {
		          continue;
		        }

		        if(ze.isDirectory()) {
		          _dirChecker(ze.getName());
		        } else {
		          // The archive may hold no entry for the file's folder
		          outFile.getParentFile().mkdirs();
		          FileOutputStream fout = new FileOutputStream(unzipLocation + ze.getName());
		          BufferedOutputStream bufout = new BufferedOutputStream(fout);
		          byte[] buffer = new byte[1024];
		          int read = 0;
		          while ((read = zin.read(buffer)) != -1) {
		            bufout.write(buffer, 0, read);
		          }

		          zin.closeEntry();
		          bufout.close();
		          fout.close();
		        }
		     }
		     zin.close();
		} catch(Exception e) {
		    Log.e("Decompress", "unzip", e);
		    // Any failure, including a missing archive, ends extraction at once, and files already
		    // written stay on disk.
		    return false;
		}
		Log.d(TAG, "Completed uncompressing the file");
		return true;
	}
	
	
	/**
	 * The dir path is relative to the target folder, so an empty string creates the target folder
	 * itself.
	 */
	private void _dirChecker(String dir) {
	    File f = new File(unzipLocation + dir);
	    if(!f.isDirectory()) {
	      f.mkdirs();
	    }
	  }
}
