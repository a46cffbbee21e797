/*
 * Computes the MD5 of a DocumentFile's content as 32 lowercase hex characters and compares it with
 * an expected value. verifyMd5 calls computeMd5 and counts a null digest, an empty expected value
 * or a null file as a mismatch.
 */
package com.ralvoto.autofileorganise;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	public static String computeMd5(Context context,
			android.support.v4.provider.DocumentFile sourceFile) {
		String computedDigest = null;
		MessageDigest digest;
		String errorMsg = "Exception while getting digest";
		try {

			digest = MessageDigest.getInstance("MD5");
			errorMsg = "Exception while getting FileInputStream";
			InputStream is;

			try {
				is = context.getContentResolver().openInputStream(
						sourceFile.getUri());
			} catch (FileNotFoundException e) {
				Log.e("MD5", errorMsg, e);
				// A file that cannot be opened yields null instead of an exception.
				return computedDigest;
			}

			byte[] buffer = new byte[8192];
			int read;
			try {
				// Reads 8 KB chunks until read returns -1 at the end of the stream.
				while ((read = is.read(buffer)) > 0) {
					digest.update(buffer, 0, read);
				}
				byte[] md5sum = digest.digest();
				// BigInteger drops leading zeros, so a digest whose first hex digit is 0 prints
				// only 31 digits; %32s left-pads it with a space, which the replace turns into 0.
				BigInteger bigInt = new BigInteger(1, md5sum);
				String output = String
						.format("%32s", bigInt.toString(16)).replace(' ', '0');
				computedDigest = output;
			} catch (IOException e) {
				// Read errors, unlike open failures, are rethrown unchecked and pass out through
				// verifyMd5 as well.
				throw new RuntimeException("Unable to process file for MD5", e);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("MD5", "Exception on closing MD5 input stream", e);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", errorMsg, e);
			return computedDigest;
		}

		return computedDigest;
	}

	public static boolean verifyMd5(Context context,
			String expectedMd5, android.support.v4.provider.DocumentFile file) {
		String errormsg = "";
		if (TextUtils.isEmpty(expectedMd5) || (file == null)) {
			errormsg = "MD5 string empty or updateFile null";
		} else {
			String calculatedDigest = computeMd5(context, file);
			if (calculatedDigest != null) {
				Log.v("MD5", "Calculated digest: " + calculatedDigest);
				Log.v("MD5", "Provided digest: " + expectedMd5);

				// The comparison ignores case, so an uppercase expected hash still matches.
				return calculatedDigest.equalsIgnoreCase(expectedMd5);
			} else {
				errormsg = "calculatedDigest null";
			}
		}

		Log.e("MD5", errormsg);
		return false;
	}
}
