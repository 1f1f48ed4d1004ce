/*
 * Wraps file-system work for the app: choosing a storage root, building paths under it, and
 * searching, deleting, copying, renaming, installing and decoding files. getSDPath picks external
 * storage only when it is mounted and the download-path setting is on; otherwise it uses the app's
 * internal files directory. deleteFile, newFile, installAPK and decodeBitmap all append a relative
 * path to that root, so the setting decides where they look. The static size counter is shared
 * state that deleteAbosluteFile keeps adding to across calls.
 */
package com.teltanex.fontmanage.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件服务类
 */
public class FileUtil {

	/**
	 * 获取存储根路径
	 * 
	 * @param context
	 */
	public static String getSDPath(Context context) {
		File sdDir = null;
		PreferencesHelper preferencesHelper = new PreferencesHelper(
				context.getSharedPreferences(
						Constans.SETTINGSENIOR_PREFRERENCESNAME,
						Context.MODE_PRIVATE));
		// Both conditions must hold. If the card is unmounted or the setting is off, files go to
		// internal storage, so the same relative path resolves under two different roots depending
		// on the setting.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& preferencesHelper.getBoolean(Constans.SETTINGSENIOR_DOWNLOADPATH_PREFRERENCESKEY)) {
			// 判断sd卡是否存在
			// 获取跟目录
			sdDir = Environment.getExternalStorageDirectory();
		} else {
			// sd卡不可用或未选择sd卡时使用手机内部存储
			sdDir = getPhonePath(context);
		}
		return sdDir == null ? null : sdDir.toString();
	}
	
	/**
	 * 获取sd卡路径
	 * 
	 * @return sd卡未挂载时返回NULL
	 */
	public static File getReallySDPath() {
		File sdDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 判断sd卡是否存在
			// 获取跟目录
			sdDir = Environment.getExternalStorageDirectory();
		}
		// Null when no card is mounted; unlike getSDPath, this ignores the user setting.
		return sdDir;
	}

	public static File getPhonePath(Context context) {
		return context.getFilesDir();

	}

	/**
	 * 过滤该类型的文件
	 * 
	 * @param diretoryFile
	 * @param suffix 文件后缀名
	 * @return
	 */
	public static List<String> fileSuffixFilter(File diretoryFile, String suffix,
			List<String> list) {
		// One list is passed through the recursion, so matches from every subdirectory end up in
		// the caller's list.
		if (list == null) {
			list = new ArrayList<String>();
		}
		if (!diretoryFile.exists()) {
			// Only a missing top-level directory yields null. Recursive calls ignore the return
			// value and only ever pass existing subdirectories.
			list = null;
		} else {
			File[] files = diretoryFile.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						fileSuffixFilter(f, suffix, list);
					} else if (f.getName().toLowerCase()
							.endsWith(suffix.toLowerCase())) {
						// Matching is a case-insensitive suffix test, so ".ttf" matches "A.TTF".
						list.add(f.getAbsolutePath());
					}

				}
			}
		}
		return list;
	}
	
	/**
	 * 过滤该类型的文件
	 * 
	 * @param diretoryFile
	 * @param suffix 文件后缀名
	 * @param cancleFile 过滤的目录
	 * @return
	 */
	public static List<String> fileSuffixFilter(File diretoryFile, String suffix, File cancleFile,
			List<String> list) {
		if (list == null) {
			list = new ArrayList<String>();
		}
		if (!diretoryFile.exists()) {
			list = null;
		} else {
			File[] files = diretoryFile.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						// Exclusion compares directory names only, and only at the first level.
						// Deeper calls pass new File(""), whose name is empty, so no nested
						// directory is skipped.
						if(!f.getName().equals(cancleFile.getName())){
							fileSuffixFilter(f, suffix, new File(""), list);
						}						
					} else if (f.getName().toLowerCase()
							.endsWith(suffix.toLowerCase())) {
						list.add(f.getAbsolutePath());
					}
				}
			}
		}
		return list;
	}

	public static String fileFilter(File file, String filename) {
		File f = new File(file.getAbsolutePath(), filename);
		// Searching happens only when an entry named filename sits directly inside file. Entries
		// are then compared by name, ignoring case.
		if (f.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File ifile : files) {
					if (ifile.isDirectory()) {
						fileFilter(ifile, filename);
					} else {
						if (filename.toLowerCase().equals(
								ifile.getName().toLowerCase())) {
							return ifile.getAbsolutePath();
						}
					}

				}
			}
		}
		return null;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param fileS
	 * @return
	 */
	public static String formMatFileSize(long fileS) {// 转换文件大小
		String fileSizeString = "";
		String[] fileUnit = { "B", "KB", "MB" };
		// maxUnit is 2, so the loop stops at MB and any larger size stays expressed in MB.
		int maxUnit = fileUnit.length - 1;
		int division = 1024;
		int index = 0;
		// Integer division truncates at each step. For example, 5,000,000 becomes 4882 and then 4
		// with index 2, giving "4MB"; 1536 gives "1KB"; 3,221,225,472 stops at "3072MB".
		while (fileS >= division) {
			fileS /= division;
			index++;
			if (index >= maxUnit) {
				break;
			}
		}
		fileSizeString = "" + Math.round(fileS);
		return fileSizeString + fileUnit[index];
	}

	/**
	 * 删除指定路径下的文件
	 * 
	 * @param context
	 * @param path 相对于存储根路径的路径
	 * @return
	 */
	public static boolean deleteFile(Context context, String path) {
		boolean flag = true;
		File file = null;
		// path is appended as is, so it should begin with a slash like the Constans paths.
		String fullPath = new StringBuilder().append(getSDPath(context))
				.append(path).toString();
		file = new File(fullPath);
		if (file.exists()) {
			if (file.isFile()) {
				flag = file.delete();
			} else if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					// The recursive call comes before the && so every entry is still attempted
					// after a failure. flag ends false if any delete failed. Directories
					// themselves are not removed, only the files under them.
					flag = deleteFile(context, path + "/" + filelist[i]) && flag;
				}
			}
		}
		return flag;

	}

	// 累计删除的文件大小
	public static long size = 0L;

	/**
	 * Deletes by absolute path, recursively. Each file's length is added to the static size before
	 * its delete call, and the returned total keeps growing across calls unless a caller resets
	 * size.
	 */
	public static long deleteAbosluteFile(String path) {
		File file = null;
		file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				size = size + file.length();
				file.delete();
			} else if (file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File delfile = null;
					delfile = new File(path + "/" + filelist[i]);
					if (!delfile.isDirectory()) {
						deleteAbosluteFile(path + "/" + filelist[i]);
					} else if (delfile.isDirectory()) {
						deleteAbosluteFile(path + "/" + filelist[i]);
					}
				}
			}
		}
		return size;
	}

	/**
	 * 创建文件
	 * 
	 * @param context
	 * @param path
	 * @param filename
	 * @return
	 */
	public static File newFile(Context context, String path, String filename) {
		File file = null;
		String pathf = new StringBuilder().append(getSDPath(context))
				.append(path).toString();
		file = new File(pathf);
		// Missing parent directories are created first. With an empty filename, the directory
		// itself is returned.
		if (!file.exists()) {
			file.mkdirs();
		}
		if (!TextUtils.isEmpty(filename)) {
			file = new File(pathf, filename);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					// Null tells the caller the file could not be created; an already existing
					// file is returned unchanged.
					file = null;
					LogUtil.e(e.getMessage());
				}
			}
		}
		return file;
	}

	/**
	 * 复制文件
	 * 
	 * @param oldPath
	 *            源文件路径
	 * @param newPath
	 *            目标文件路径
	 * @return 源文件不存在或复制出错时返回false
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		boolean isok = true;
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						// Copies in 1 KB chunks. The nested finally blocks close the output and
						// then the input even when a read or write fails.
						byte[] buffer = new byte[1024];
						while ((byteread = inStream.read(buffer)) != -1) {
							fs.write(buffer, 0, byteread);
						}
						fs.flush();
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			} else {
				isok = false;
			}
		} catch (Exception e) {
			// Any failure, including a missing target directory, is reported only as false.
			isok = false;
			e.printStackTrace();

		}
		return isok;
	}


	public static RandomAccessFile getRandomAccessFile(String fileName,
			boolean isChongxie) {
		try {

			File file = new File(fileName);
			// With isChongxie true, an existing file is removed so the caller starts from an empty
			// file. Otherwise createNewFile leaves the existing file and its content in place.
			if (file.exists() && isChongxie) {
				file.delete();
			}
			file.createNewFile();
			return new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when the file cannot be created or opened.
		return null;
	}

	/**
	 * 文件重命名
	 * 
	 * @param oldFileName
	 *            老文件名
	 * @param newFileName
	 *            新文件名
	 */
	public static boolean renameFile(String oldFileName, String newFileName) {
		boolean flagA = false;
		File oldFile = new File(oldFileName);
		File newFile = new File(newFileName);
		if (oldFile.exists()) {
			// Renaming never overwrites: the result is false if the source is missing or the
			// target already exists.
			if (!newFile.exists()) {
				flagA = oldFile.renameTo(newFile);
			}
		}
		return flagA;
	}

	/**
	 * 安装APK
	 * 
	 * @param context
	 * @param apkName
	 */
	public static void installAPK(Context context, String apkName) {
		File file = null;
		// The APK is looked up in the ru_font folder under the storage root that getSDPath
		// chooses.
		String fileName = new StringBuilder().append(getSDPath(context))
				.append("/ru_font/").append(File.separator).append(apkName)
				.toString();
		file = new File(fileName);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Android requires NEW_TASK when starting an activity from a non-Activity context.
			// Nothing happens if the file is absent.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	@SuppressWarnings("resource")
	public static Drawable decodeBitmap(Context context, String path) {
		try {
			Drawable drawable = null;
			String fullPath = new StringBuilder().append(getSDPath(context))
					.append(path).toString();
			File drawableFile = new File(fullPath);
			if (drawableFile.exists() && drawableFile.length() != 0) {
				Bitmap bitmap = null;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the image bounds, so no pixel memory is allocated.
				opts.inJustDecodeBounds = true;
				InputStream in = new FileInputStream(drawableFile);
				bitmap = BitmapFactory.decodeStream(in, null, opts);
				in.close();
				int width = opts.outWidth;
				int height = opts.outHeight;
				int scaleSize = 1;
				// 缩放到宽高均不小于400的最小尺寸
				while ((width / scaleSize / 2) >= 400
						&& (height / scaleSize / 2) >= 400) {
					// Example: 2000x1600 halves to 1000x800 (scale 2), then to 500x400 (scale 4).
					// The next halving, 250x200, fails the test, so the image decodes at 500x400.
					scaleSize *= 2;
				}
				BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
				decodeOpts.inSampleSize = scaleSize;
				in = new FileInputStream(drawableFile);
				bitmap = BitmapFactory.decodeStream(in, null, decodeOpts);
				in.close();
				if (bitmap != null) {
					drawable = new BitmapDrawable(bitmap);
				} else {
					LogUtil.e(fullPath + ":drawable=null,delect file");
					// A file that cannot be decoded is deleted just like an empty one, so later
					// calls no longer find it; null is returned.
					drawableFile.delete();
				}
			} else if (drawableFile.exists() && drawableFile.length() == 0) {
				drawableFile.delete();
			}
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getReallyFileName(String absolutePath){
		String finallyFileName = null;
		if(!TextUtils.isEmpty(absolutePath)){
			File file = new File(absolutePath);
			String fileName = file.getName();
			// Drops the last four characters of the bare file name, which fits a three-letter
			// extension: "/x/font.apk" gives "font".
			finallyFileName = fileName.substring(0, fileName.length() - 4);
		}
		return finallyFileName;
	}

}
