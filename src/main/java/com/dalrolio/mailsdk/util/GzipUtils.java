/*
 * Compresses strings with gzip and carries the bytes as Base64 text, and reverses that. Both
 * directions turn null or empty input into an empty string. On any exception they report it
 * through MailSDKUtils.exceptionBi and hand back the input unchanged, so a caller cannot tell a
 * failed conversion from its own argument.
 */
package com.dalrolio.mailsdk.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * UTF-8编码字符串gzip压缩工具类
 * 
 */
public class GzipUtils {

	public static final String GZIP_ENCODE_UTF_8 = "UTF-8";
	private static String TAG ="GzipUtils";

	public static String base64encode(byte[] b) {
		// NO_WRAP keeps the Base64 output on a single line without line breaks.
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	public static byte[] base64decode(String str) {
		return Base64.decode(str, Base64.NO_WRAP);
	}

	/**
	 * 将input字符串按照UTF-8编码压缩
	 * 
	 * @param str
	 *            待压缩的字符串
	 * @return 返回压缩后的结果的字符串
	 */
	public static String gzip(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzipOut = new GZIPOutputStream(bos);
			gzipOut.write(str.getBytes(GZIP_ENCODE_UTF_8));
			// The gzip stream is closed before the buffer is read, because closing writes the
			// remaining compressed data and the gzip trailer.
			gzipOut.close();
			bos.close();
			return base64encode(bos.toByteArray());
		} catch (Exception ex) {
			MailSDKUtils.exceptionBi(TAG, "gzip:" + ex + ", string: " + str);
			return str;
		}
	}

	/**
	 * 将input压缩后的Base64字符串按照UTF-8解压缩
	 * 
	 * @param compressed
	 *            待解压缩的字符串
	 * @return 返回解压缩后的结果
	 */
	public static String unGzip(String compressed) {
		if (TextUtils.isEmpty(compressed)) {
			return "";
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] compressedBytes = base64decode(compressed);
			ByteArrayInputStream bis = new ByteArrayInputStream(compressedBytes);
			GZIPInputStream gzip = new GZIPInputStream(bis);
			// Decompresses in 1024-byte chunks until read returns -1, since the final size is not
			// known in advance.
			byte[] buf = new byte[1024];
			int readLen;
			while ((readLen = gzip.read(buf)) != -1) {
				baos.write(buf, 0, readLen);
			}
			gzip.close();
			baos.close();
			bis.close();
			return baos.toString(GZIP_ENCODE_UTF_8);
		} catch (Exception ex) {
			MailSDKUtils.exceptionBi(TAG, "unGzip:" + ex + ", string: " + compressed);
			return compressed;
		}
	}
}
