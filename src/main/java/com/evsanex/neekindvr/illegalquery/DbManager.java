/*
 * Opens a SQLite database that ships as a raw resource. On first use the resource is copied to the
 * app's database path, and then the file is opened there. A caller constructs it with a Context,
 * calls openDataBase, reads the handle from getDb and ends with closeDataBase. The handle is kept
 * in one field, so each open replaces the previous one.
 */
package com.evsanex.neekindvr.illegalquery;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbManager {
	/**
	 * Copy chunk size in bytes for moving the raw resource to disk.
	 */
	private final int BUFFER_SIZE = 400000;  
	 /**
	  * DB_PATH joins "/data" with the data directory and PACKAGE_NAME. With a data directory of
	  * /data this gives /data/data/com.evsanex.neekindvr.
	  */
	 public static final String PACKAGE_NAME = "com.evsanex.neekindvr";  
	// The Android's default system path of your application database.  
	    public static final String DB_PATH  = "/data"  
	            + Environment.getDataDirectory().getAbsolutePath() + "/"  
	            + PACKAGE_NAME;  
	
	private Context context;
	 private SQLiteDatabase db;
	public DbManager(Context ctxt)  {
		context=ctxt;
	}
	/**
	 * The name is resolved through Context.getDatabasePath; the id is the raw resource copied when
	 * that file is absent.
	 */
	public void openDataBase(String  DB_NAME,int id){
		db= openDataBase1(context.getDatabasePath(DB_NAME).getPath(),id);
	}
	public SQLiteDatabase getDb(){
		return db;
	}
	/**
	 * Copies only when the file is missing, so an existing file is never overwritten. Any
	 * IOException is printed and the method returns null.
	 */
	private SQLiteDatabase openDataBase1(String dbfile,int id) { 
		SQLiteDatabase database = null; 
		try {
			File file =new File(dbfile);
			if(!file.exists()){
				file.getParentFile().mkdirs();
				InputStream is =context.getResources().openRawResource(id);
			FileOutputStream fos = null;
			boolean copied = false;
			try {
			fos = new FileOutputStream(file); 
			byte[] buffer = new byte[BUFFER_SIZE]; 
			int count = 0; 
			// read returns -1 at end of stream, which ends the loop.
			while ((count = is.read(buffer)) > 0) 
			        { 
			            fos.write(buffer, 0, count); 
			        } 
			        fos.close(); 
			        // Clearing fos after closing it stops the finally block from closing it a
			        // second time.
			        fos = null;
			        copied = true;
			} finally {
			        if (fos != null) {
			            try {
			                fos.close();
			            } catch (IOException ignored) {
			            }
			        }
			        if (!copied) {
			            // A partial copy is deleted so that the next call retries the copy instead
			            // of opening a truncated file.
			            file.delete();
			        }
			        is.close();
			}
			}
	        database=SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e) { 
		    e.printStackTrace(); 
		} catch (IOException e) { 
		    e.printStackTrace(); 
		} 
		
		return database;
		}
	public void closeDataBase(){
		if (db!=null) {
			db.close();
		}
	}
	
}
