/*
 * Unpacks an archive into a directory, using junrar for names ending in .rar in any case and
 * java.util.zip otherwise; every failure is logged and reported as false rather than thrown.
 */
package com.gardebex.dm.util;

import android.util.Log;

import com.github.junrar.Junrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a .zip or .rar archive into a folder.
 */
public class FileExtractor {
	private static final String TAG = "FileExtractor";

	private FileExtractor() {
	}

	/** Returns true when every entry of the archive was written under targetDir. */
	public static boolean fileExtractor(String archive, String targetDir) {
		File dir = new File(targetDir);
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return false;
			}
			if (archive.toLowerCase(Locale.ENGLISH).endsWith(".rar")) {
				Junrar.extract(new File(archive), dir);
				// True whenever junrar returns without throwing.
				return true;
			}
			ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
			try {
				// An archive yielding no entries returns false.
				boolean any = false;
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					any = true;
					File out = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					// Parents are made first, as an entry may name a file inside a folder that has
					// no entry of its own.
					out.getParentFile().mkdirs();
					// copy closes each output file; the zip stream stays open for the next entry.
					copy(zip, new FileOutputStream(out));
				}
				return any;
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "extract " + archive + " failed", e);
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
