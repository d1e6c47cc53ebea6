/*
 * Checks that a file can be written. test() builds a path from the decoded url file part followed
 * by fileName, records it in info, and then writes size 'X' characters to that path. The file is
 * closed and deleted afterwards, even when the write fails.
 */
package com.prinevio.frwk.testeo.impl.testers;

import com.prinevio.frwk.testeo.ExtendedTester;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;

/**
 * Implementación específica para tester de fichero.
 *
 */
public class TesterFile implements ExtendedTester {

	private URL url;
	private String fileName;
	/**
	 * A character count, not a byte count: 1024 * 1024 chars by default. The bytes on disk depend
	 * on the FileWriter's default encoding.
	 */
	private int size = 1024 * 1024;
	private String info;

	public String getResourceInfo() {
		return info;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void test() throws Exception {
		StringBuilder filePath = new StringBuilder();
		if (url != null) {
			// Decoding turns escapes such as %20 back into spaces. No separator is added before
			// fileName, so url "/tmp/" with fileName "t.txt" gives "/tmp/t.txt".
			filePath.append(URLDecoder.decode(url.getFile(), "UTF-8"));
		}
		if (fileName != null) {
			filePath.append(fileName);
		}
		info = "Test de escritura en fichero: " + filePath.toString();
		testFile(filePath.toString());
	}

	private void testFile(String filePath) throws Exception {
		File testFile = new File(filePath);
		FileWriter fstream = new FileWriter(testFile);
		BufferedWriter out = new BufferedWriter(fstream);
		char[] testString = new char[size];
		Arrays.fill(testString, 'X');
		try {
			out.write(testString);
			out.flush();
		} finally {
			// Closing comes before delete so the file is released first. The result of delete is
			// not checked.
			out.close();
			testFile.delete();
		}
	}
}
