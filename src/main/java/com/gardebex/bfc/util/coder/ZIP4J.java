/*
 * Wraps zip4j to write an encrypted zip of one file or folder, reporting failure as an empty
 * string instead of throwing.
 */
package com.gardebex.bfc.util.coder;

import android.util.Log;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Password-protected zips.
 */
public class ZIP4J {
	private ZIP4J() {
	}

	/** Zips the file or folder at sourcePath into zipPath; returns zipPath, or "" on failure. */
	public static String zip(String charset, String sourcePath, String zipPath, String password) {
		try {
			ZipParameters parameters = new ZipParameters();
			parameters.setEncryptFiles(true);
			// ZIP_STANDARD applies the classic zip password encryption to every entry added with
			// these parameters.
			parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			ZipFile zip = new ZipFile(zipPath, password.toCharArray());
			// Charset.forName throws for an unknown name, which ends in the catch and returns "".
			zip.setCharset(Charset.forName(charset));
			File source = new File(sourcePath);
			if (source.isDirectory()) {
				zip.addFolder(source, parameters);
			} else {
				zip.addFile(source, parameters);
			}
			return zipPath;
		} catch (Exception e) {
			// Any exception, including one from a null password, is logged and becomes "", so
			// callers must test for empty.
			Log.e("ZIP4J", "zip " + sourcePath + " failed", e);
			return "";
		}
	}
}
