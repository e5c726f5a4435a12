/*
 * Static helpers that return input streams for a file or for a URL; the URL form runs a GET
 * through BFHttpURLConnection, which reads the whole response into memory before the stream is
 * returned.
 */
package kr.co.beltevan.lib.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import kr.co.beltevan.lib.http.BFHttpURLConnection;

public class BFReader {
	public static InputStream readFile(String path, String fileName) throws FileNotFoundException {
		return new FileInputStream(fileName);
	}

	public static InputStream readFile(File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}

	public static InputStream readURL(String url) throws Exception {
		return new BFHttpURLConnection().getHttpGetStream(url);
	}

	public static InputStream flushedURL(String url) throws Exception {
		InputStream in = readURL(url);
		return new BFFlushedInputStream(in);
	}
}
