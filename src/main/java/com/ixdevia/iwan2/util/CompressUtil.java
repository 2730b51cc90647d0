/*
 * Compresses and expands byte arrays in memory with GZIP, and unGZip reverses gZip. unGZip reads
 * in 1024-byte chunks until the stream ends and throws IOException when the input is not GZIP
 * data.
 */
package com.ixdevia.iwan2.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩工具类
 */
public class CompressUtil {

	/**
	 * Declares no checked exception: DolphinApiImpl calls it outside any try. Writing to memory
	 * cannot fail, so an IOException here is a programming error.
	 */
	public static byte[] gZip(byte[] data) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			// close finishes the stream and writes the trailer, so bos holds the complete result
			// only after this call.
			gzip.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	public static byte[] unGZip(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int num;
		while ((num = gzip.read(buf, 0, buf.length)) != -1) {
			bos.write(buf, 0, num);
		}
		gzip.close();
		return bos.toByteArray();
	}
}
