/*
 * Reads a whole file into one array sized from its length. It loops because one read may return
 * fewer bytes than asked, and the stream is always closed.
 */
package com.ixdevia.iwan2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * 读取整个文件
	 */
	public static byte[] file2Bytes(File file) throws IOException {
		byte[] b = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int num;
			while (off < b.length && (num = in.read(b, off, b.length - off)) != -1) {
				off += num;
			}
		} finally {
			in.close();
		}
		return b;
	}
}
