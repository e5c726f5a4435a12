/*
 * Writes a PDF to a servlet response, either whole or as one byte range. The whole-file path
 * resets the response and sets the PDF type and length headers. It then copies the stream in
 * bufferSize chunks and closes both streams. The range path checks the requested range against the
 * file length and clamps it. If the range cannot be served, it answers 416 with the total size.
 * Otherwise it answers 206 with a Content-Range header and copies exactly those bytes from a
 * RandomAccessFile.
 */
package udk.android.util.web;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import udk.android.util.CloseUtil;

public class PDFStreamingUtil {

	public static void writeEntirePDF ( InputStream in, long fileLength, int bufferSize, HttpServletResponse response ) throws IOException {
		response.reset();
		response.setHeader("Content-Type", "application/pdf");
		response.setHeader("Accept-Ranges", "bytes");
		response.setHeader("Content-Length", "" + fileLength );

		response.setContentLength( (int) fileLength );
		ServletOutputStream out = null;
		try {
			out = response.getOutputStream();
			byte[] buf = new byte[bufferSize];
			int nRead = 0;

			// read returns -1 at end of stream, which ends the loop.
			while ( (nRead=in.read(buf)) >= 0 ) {
				out.write(buf, 0, nRead);
			}
			out.flush();
		} finally {
			// Closes the input too, so the caller's stream ends up closed whether the copy
			// succeeds or throws.
			CloseUtil.close( new Object[] { in, out } );
		}
	}

	public static void writeEntirePDF ( String path, int bufferSize, HttpServletResponse response ) throws IOException {
		File f = new File ( path );
		writeEntirePDF( new FileInputStream(f), f.length(), bufferSize, response );
	}

	public static void writeSinglePartOfPDF( String path, long chunkStart, long chunkEnd, HttpServletResponse response ) throws IOException {
		File f = new File( path );
		RandomAccessFile rf = new RandomAccessFile( f, "r" );

		long contentLength = f.length();
		if ( chunkStart < 0 || chunkStart >= contentLength || chunkEnd < chunkStart ) {
			rf.close();
			response.reset();
			response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
			response.setHeader("Content-Range", "bytes */" + contentLength);
			return;
		}
		// An end past the file is clamped to the last byte: a request for 900-5000 on 1000 bytes
		// serves 900-999, length 100.
		if ( chunkEnd >= contentLength ) {
			chunkEnd = contentLength - 1;
		}

		long chunkLength = chunkEnd - chunkStart + 1;
		int chunkSize = (int) chunkLength;
		response.reset();
		response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
		response.setDateHeader("Date", System.currentTimeMillis());
		response.setHeader("Content-Range", "bytes " + chunkStart + "-" + chunkEnd + "/" + contentLength);
		response.setHeader("Content-Length", "" + chunkLength );

		response.setHeader("Content-Type", "application/pdf");
		response.setContentLength(chunkSize);

		ServletOutputStream out = null;
		try {
			rf.seek(chunkStart);
			out = response.getOutputStream();
			// The buffer is at most 1 MiB and no larger than the range, so a 100-byte range
			// allocates 100 bytes.
			byte[] copyBuf = new byte[(int) Math.min(1024 * 1024, chunkLength)];
			long remaining = chunkLength;
			while (remaining > 0) {
				int nRead = rf.read(copyBuf, 0, (int) Math.min(copyBuf.length, remaining));
				// If the file ends before the range is filled, for example because it shrank after
				// its length was read, the copy stops with EOFException rather than sending a
				// short body.
				if (nRead < 0) {
					throw new EOFException();
				}
				out.write(copyBuf, 0, nRead);
				remaining -= nRead;
			}
			out.flush();
		} finally {
			rf.close();
			CloseUtil.close( new Object[] { out } );
		}
	}
}
