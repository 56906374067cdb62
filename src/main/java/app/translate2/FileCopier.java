/*
 * Resolves app-private, cache and external storage locations to File objects, writes and appends
 * data to them, and moves cached content out to user-chosen documents through the Storage Access
 * Framework. The create*Document methods only launch the system picker, and the chosen Uri comes
 * back to the activity under requestCode. saveAndNotify then copies a file from the app cache into
 * that Uri. createTextDocument writes the cache file through the same app_cache: location and
 * AppConfig.CacheConfig.dirName that saveAndNotify reads, so both calls must be given the same
 * cacheFileName. Every context-based lookup goes through the shared AppConfig.context.
 */
package app.translate2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import res.StringIds;
import config.AppConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

public abstract class FileCopier{
	// File util


	public static boolean copyFileToUri(File f, Uri uri){
		return copyPathToUri(f.getAbsolutePath(), uri);
	}

	/**
	 * Returns true only when the whole input has been copied, in 1024-byte chunks that write
	 * exactly the n bytes each read returned. Any exception is printed and yields false, including
	 * a NullPointerException from a null descriptor.
	 */
	public static boolean copyPathToUri(String path, Uri uri){
		// The descriptor is closed with the streams: a stream made on a descriptor leaves it open.
		try(
			InputStream inStream = new FileInputStream(path);
			ParcelFileDescriptor outDescr = AppConfig.context.getContentResolver().openFileDescriptor(uri, "rw");
			FileOutputStream outStream = new FileOutputStream(outDescr.getFileDescriptor())){

			byte[] buffer = new byte[1024];
			int n;
			while((n = inStream.read(buffer, 0, buffer.length)) != -1){
				outStream.write(buffer, 0, n);
			}

			return true;
		}catch(Exception e){//Catch exception if any
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null when external storage isn't writable. mkdir creates only the last path level,
	 * so a nested dirName needs its parents to exist already. The returned File itself is only
	 * named, not created.
	 */
	public static File getExternalDir(String dir, String fileName){
		File root = Environment.getExternalStorageDirectory();
		if(!root.canWrite())
			return null;

		File rd = new File(root.getAbsoluteFile() + File.separator + dir);
		if(!rd.exists())
			rd.mkdir();
		
		return new File(rd,fileName);
	}

	/**
	 * Context.getDir creates the private directory if needed; the file inside it is only named,
	 * not created.
	 */
	public static File getAppDir(String dirName,String fileName){
		File  dir = AppConfig.context.getDir(
			dirName, Context.MODE_PRIVATE);
		
		return new File(dir.getAbsoluteFile() + File.separator + fileName);
	}
	
	public static File getAppCacheFile(String dirName, String fileName){
		File dir = AppConfig.context.getCacheDir();
		File rd = new File(dir.getAbsoluteFile() + File.separator + dirName);
		if(!rd.exists())
			rd.mkdir();
		
		return new File(rd,fileName);
	}

	/**
	 * Unlike the other helpers this uses mkdirs, so a nested dirName such as a/b is created level
	 * by level.
	 */
	public static  File getAppFilesFile(String dirName, String fileName){
		File dir = AppConfig.context.getFilesDir();
		File rd = new File(dir, dirName);
		if(!rd.exists()){
			rd.mkdirs();
		}
		return new File(rd, fileName);
	}
	
	/**
	 * Uses the first external cache volume and returns null when the context reports none.
	 */
	public static File getExternalCacheFile(String dirName, String fileName){
		File[] externalCacheDirs = AppConfig.context.getExternalCacheDirs();
		if(externalCacheDirs.length == 0)
			return null;
		
		File rd = new File(externalCacheDirs[0].getAbsoluteFile() + File.separator + dirName);
		if(!rd.exists())
			rd.mkdir();
		
		return new File(rd,fileName);
	}
	
	public static void createDocument (Activity activity, String fileName, String mtype, int requestCode){
		Intent saveIntent =new Intent(Intent.ACTION_CREATE_DOCUMENT);
		
		saveIntent.addCategory(Intent.CATEGORY_OPENABLE);

		saveIntent.setType(mtype);
		saveIntent.putExtra(Intent.EXTRA_TITLE, fileName);

		try{
			activity.startActivityForResult(saveIntent, requestCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The picker's suggested title comes from makeAudioFileName, and the MIME type is fixed to
	 * audio/mpeg.
	 */
	public static void createAudioDocument(Activity activity, String translText, String kind, int requestCode){
		String fileName = makeAudioFileName(translText,kind);

		Intent saveIntent =new Intent(Intent.ACTION_CREATE_DOCUMENT);
		
		saveIntent.addCategory(Intent.CATEGORY_OPENABLE);

		saveIntent.setType("audio/mpeg");
		saveIntent.putExtra(Intent.EXTRA_TITLE, fileName);

		try{
			activity.startActivityForResult(saveIntent, requestCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The old cache file is deleted and rewritten before the picker opens, so the content is ready
	 * when saveAndNotify later copies it to the returned Uri. A failed write is not reported here.
	 */
	public static void createTextDocument(Activity activity, String fileName, String cacheFileName, String text, int requestCode){
		// save file as cache
		File f = FileCopier.resolveLocation(
			"app_cache:", AppConfig.CacheConfig.dirName, cacheFileName);
		f.delete();
		writeTextFile(f, text);

		Intent saveIntent =new Intent(Intent.ACTION_CREATE_DOCUMENT);
		
		saveIntent.addCategory(Intent.CATEGORY_OPENABLE);

		saveIntent.setType("text/plain");
		saveIntent.putExtra(Intent.EXTRA_TITLE, fileName);

		try{
			activity.startActivityForResult(saveIntent, requestCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the root itself. From a regular file it climbs to the parent of that file's
	 * directory. For a directory, or a path that doesn't exist, it returns the parent. Example:
	 * for an existing file /d/a/f the call recurses on /d/a and returns /d; for a missing /d/a/f
	 * it returns /d/a.
	 */
	public static File getTopAncestor(File f){
		if(f.getPath().equals(FileCopier.getRootDir().getPath())){
			return f;
		}
		
		if(f.getParentFile() != null){
			if(f.isFile()){
				return getTopAncestor(f.getParentFile());
			}else{
				return f.getParentFile();
			}
		}
		return f;
	}
	
	public static File getRootDir(){
		return new File("/");
	}
	
	/**
	 * Truncates outFile, then appends the bytes of each existing input in array order, skipping
	 * missing inputs. IOExceptions are printed, and outFile is flushed and closed in the finally
	 * block either way.
	 */
	public static void concatFiles(File inFiles[], File outFile){
		// Read a lot of files and write it in one file
		FileOutputStream fos=null;
		FileInputStream input=null;

		try{
			fos = new FileOutputStream(outFile);
			input = new FileInputStream(outFile);
			// input are files
			for(File f : inFiles){
				if(f.exists()){
					FileInputStream fis = new FileInputStream(f);
					SequenceInputStream sis = new SequenceInputStream(input, fis);
					// writting to the file
					byte[] buffer = new byte[1024];
					int len;
					try{
						while ((len = fis.read(buffer)) != -1)
							fos.write(buffer, 0, len);
					}finally{
						fis.close();
						sis.close();
					}
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(fos != null){
					fos.flush();
					fos.close();
				}
				if(input != null)
					input.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Question marks become " q" before StringUtils.truncate is applied with 25. Example: kind
	 * "slow" gives base + "__[slow].mp3". Kind "ringtone" instead puts the localized ringtone
	 * label first, giving "[label]__" + base + ".mp3".
	 */
	public static String makeAudioFileName(String fileName, String kind){
		String baseName = StringUtils.truncate(StringUtils.normalize(fileName).replace("?", " q"),
			25);
		
		String audioName = baseName + "__[" + kind + "].mp3";
		if(kind.equals("ringtone"))
			return "[" + ResourceUtils.getStringById(StringIds.ringtoneLabel) + "]__" + baseName + ".mp3";
		
		return audioName;
	}
	
	/**
	 * Opens f in append mode, so repeated calls build one file from successive chunks. Decoding
	 * happens before the try, so input that Base64.decode rejects throws to the caller instead of
	 * returning false.
	 */
	public static boolean appendBase64ToFile(File f, String base64Data){
		byte audio[] = Base64.decode(base64Data,Base64.DEFAULT);
		FileOutputStream wr;

		try{
			wr = new FileOutputStream(f, true);
			wr.write(audio);
			wr.flush();
			wr.close();
			return true;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return false;
	}
	

	
	/**
	 * Copies the cache file named cacheFileName into uri. When showMessage is set it shows the
	 * saved or failed message asynchronously. The result is not returned to the caller.
	 */
	public static void saveAndNotify(Activity act, String cacheFileName, Uri uri, boolean showMessage){
		String strMess;
		boolean result = FileCopier.copyFileToUri(
			FileCopier.resolveLocation(
				"app_cache:",
				AppConfig.CacheConfig.dirName,
				cacheFileName),
			uri
		);

		if(result)
			strMess = ResourceUtils.getStringById(StringIds.savedMessage);
		else
			strMess = ResourceUtils.getStringById(StringIds.saveFailedMessage);
		if(showMessage)
			MessageUtils.showMessageAsync(act, strMess);
	}

	/**
	 * Overwrites the file rather than appending, and returns false after logging on any exception.
	 */
	public static boolean writeTextFile(File file, String data){
		try{
			// BufferedWriter for performance
			try(
				BufferedWriter buf = new BufferedWriter(new FileWriter(file))){
				buf.write(data);
			}
			return true;
		}
		catch(Exception e){
			Log.e("jaldalia", "IOUtility - Error [String empty string, depends on state] - " + e);
			e.printStackTrace();
		}
		return false;
	}

	public static String screenshotFileName(){
		return "Screenshot___" +  TimeUtils.nowString() + ".jpg";
	}
	
	// in module folder, top local file
	public static File resolveRootFor(String fileTypeStr, String dirName){
		return getTopAncestor(resolveLocation(
			fileTypeStr,
			dirName,
			"dummy"));
	}

	/**
	 * Each known prefix maps to one helper: app:, app_files:, app_cache:, ext: and ext_cache:. Any
	 * other location yields null, as do ext: and ext_cache: when their storage is unavailable.
	 */
	public static File resolveLocation(String location, String dirName, String fileName){
		File fileResult = null;
		if(location.equals("app:")){
			fileResult  = FileCopier.getAppDir(dirName, fileName);
		}
		
		if(location.equals("app_files:")){
			fileResult = FileCopier.getAppFilesFile(dirName,fileName);
		}
		
		if(location.equals("app_cache:")){
			fileResult = FileCopier.getAppCacheFile(dirName, fileName);
		}
		
		if(location.equals("ext:")){
			fileResult = FileCopier.getExternalDir(dirName, fileName);
		}
		
		if(location.equals("ext_cache:")){
			fileResult = FileCopier.getExternalCacheFile(dirName, fileName);
		}
		return fileResult;
	}
	
	/**
	 * Same as writeTextFile apart from the log tag and message.
	 */
	public static boolean writeTextFileLogged(File file, String data){
		try{
			// BufferedWriter for performance
			try(
				BufferedWriter buf = new BufferedWriter(new FileWriter(file))){
				buf.write(data);
			}
			return true;
		}
		catch(Exception e){
			Log.e("nyx", "IOUtility - Error  - " + e);
			e.printStackTrace();
		}
		return false;
	}
}
