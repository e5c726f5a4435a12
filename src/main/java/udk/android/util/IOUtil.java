package udk.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import udk.android.code.KeepName;

/**
 * 
 * 파일과 URL, 입출력 스트림을 다루는 공통 기능을 제공하는 클래스
 * 
 */
@KeepName
public class IOUtil {
	
	/**
	 * 파일 등에서 타입을 알 수 없는 경우 통상적으로 사용하는 MimeType
	 */
	public static final String MIMETYPE_UNKNOWN = "application/octet-stream";
	
	/**
	 * HTTPS 접속시 설정되어 있으면 사용하는 호스트네임 검사기 
	 * 
	 * @see IOUtil#openURLConnection(URL, String)
	 */
	public static HostnameVerifier hostnameVerifier;
	
	/**
	 * HTTPS 접속시 설정되어 있으면 사용하는 SSLSocketFactory 
	 * 
	 * @see IOUtil#openURLConnection(URL, String)
	 */
	public static SSLSocketFactory sslSocketFactory;
	

	/**
	 * 크기가 1메가가 넘는 경우에는 MB를 붙이고, 1킬로가 넘는 경우에는 KB까지만 표시한다.
	 * 
	 * 축소한 수의 소수점은 버린다.
	 * 
	 * @param length 파일의 길이(바이트 단위)
	 * @return
	 */
	public static String getFormatedSize(long length){
		// Sizes equal to a unit stay in the smaller unit: 1024 gives "1024Bytes", 1536 gives
		// "1KB", 3500000 gives "3MB".
		long bytesInMega = 1024*1024;
		long bytesInKilo = 1024;
		
		if(length>bytesInMega){
			return (length/bytesInMega)+"MB";
		}else if(length>bytesInKilo){
			return (length/bytesInKilo)+"KB";
		}else{
			return length + "Bytes";
		}
	}
	/**
	 * 파일 크기가 1메가가 넘는 경우에는 MB를 붙이고, 1킬로가 넘는 경우에는 KB까지만 표시한다.
	 * 
	 * 축소한 수의 소수점은 버린다.
	 * 
	 * @param file
	 * @return
	 */
	public static String getFormatedSize(File file){
		return getFormatedSize(file.length());
	}
	
	public static void main (String[] args)throws Exception{
	}
	
	/**
	 * POST 데이터가 있는 경우 긁어 붙이는 방식으로 만들어진 URL 커넥션 객체로부터 입력 스트림을 불러옴
	 * 
	 * @param url
	 * @param postData
	 * @return
	 * @throws IOException
	 */
	public static InputStream openInputStream(URL url, String postData)throws IOException{
		
		return openURLConnection(url, postData).getInputStream();
	}
	
	/**
	 * POST 데이터가 있는 경우 긁어 붙이는 방식으로 만들어진 URL 커넥션 객체를 제공함
	 * 
	 * @param url
	 * @param postData
	 * @return
	 * @throws IOException
	 */
	public static URLConnection openURLConnection(URL url, String postData)throws IOException{
		
		URLConnection conn = url.openConnection();
		
		if(conn instanceof HttpURLConnection){
			((HttpURLConnection) conn).setInstanceFollowRedirects(true);
		}
		
		// The static verifier and socket factory apply to every HTTPS connection opened here while
		// they stay set.
		if(conn instanceof HttpsURLConnection){
			HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
			
			if(null!= hostnameVerifier){
				httpsConn.setHostnameVerifier(hostnameVerifier);
			}
			
			if(null!= sslSocketFactory){
				httpsConn.setSSLSocketFactory(sslSocketFactory);
			}
		}
		
		// Only http and https URLs with a non-empty body get one; writing to the output stream
		// turns the request into a POST and must happen before getInputStream is called.
		if(url.getProtocol().toLowerCase().startsWith("http") && AssignChecker.isAssigned(postData)){
			conn.setDoOutput(true);
			// The body is encoded with the platform default charset, since no charset is passed to
			// the writer.
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(postData);
			wr.flush();
			wr.close();
		}
		return conn;
	}
	
	
	
	
	/**
	 * 파일로부터 바이트 배열을 읽음
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static byte[] readBytesFromFile(File file)throws IOException{
		
		ByteArrayOutputStream out = null;
		InputStream in = null;
		try{
			out = new ByteArrayOutputStream();
			in = new BufferedInputStream(new FileInputStream(file));
			
			streamBytes(in, out);
			
			return out.toByteArray();
		}finally{
			if(null!=out)out.close();
			if(null!=in){
				in.close();
			}
		}
	}
	/**
	 * 파일로부터 바이트 배열을 읽음
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static byte[] readBytesFromFile(String filePath)throws IOException{
		return readBytesFromFile(new File(filePath));
	}
	
	
	/**
	 * 입력 스트림으로부터 바이트 배열을 읽음
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] readBytesFromInputStream(InputStream inputStream)throws IOException{
		ByteArrayOutputStream out = null;
		InputStream in = null;
		try{
			out = new ByteArrayOutputStream();
			in = new BufferedInputStream(inputStream);
			
			streamBytes(inputStream, out);
			
			return out.toByteArray();
		}finally{
			if(null!=out)out.close();
			if(null!=in){
				in.close();
			}
		}
	}
	
	/**
	 * 입력 스트림을 문자열 리스트로 읽음
	 * 
	 * @param inputStream 입력 스트림
	 * @param charsetName 문자열 인코딩 이름
	 * @return
	 * @throws IOException
	 */
	public static List readListFromInputStream(InputStream inputStream, String charsetName)throws IOException{
		List list = new ArrayList();
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(
					new InputStreamReader(inputStream, charsetName)
			);
			
			String line = null;
			while(null!=(line=reader.readLine())){
				list.add(line);
			}
		}finally{
			// Closing the reader also closes the caller's stream.
			if(reader!=null)reader.close();
		}
		
		return list;
	}
	/**
	 * 텍스트 화일을 문자열 리스트로 읽음
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static List readListFromTextFile(File file)throws IOException{
		List list = new ArrayList();
		BufferedReader reader = null;
		
		try{
			reader = new BufferedReader(new FileReader(file));
			String line = null;
			while (null != (line = reader.readLine())) {
				list.add(line);
			}
		}finally{
			if(null!=reader){
				reader.close();
			}
		}
		return list;
	}
	/**
	 * 텍스트 화일을 문자열 리스트로 읽음
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static List readListFromTextFile(String filePath)throws IOException{
		return readListFromTextFile(new File(filePath));
	}
	
	
	/**
	 * 텍스트 파일을 문자열 목록으로 불러옴
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String[] readStringArrayFromTextFile(File file)throws IOException{
		return (String[]) readListFromTextFile(file).toArray(new String[0]);
	}
	/**
	 * 텍스트 파일을 문자열 목록으로 불러옴
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static String[] readStringArrayFromTextFile(String filePath)throws IOException{
		return (String[]) readListFromTextFile(filePath).toArray(new String[0]);
	}
	
	/**
	 * 파일로부터 문자열을 불러옴
	 * 
	 * @param file
	 * @param charsetName
	 * @return
	 * @throws IOException
	 */
	public static String readStringFromFile(File file, String charsetName)throws IOException{
		// A null charset falls back to the platform default encoding.
		return null==charsetName?new String(readBytesFromFile(file)):new String(readBytesFromFile(file), charsetName);
	}
	/**
	 * 파일로부터 문자열을 불러옴
	 * 
	 * @param filePath
	 * @param charsetName
	 * @return
	 * @throws IOException
	 */
	public static String readStringFromFile(String filePath, String charsetName)throws IOException{
		return readStringFromFile(new File(filePath), charsetName);
	}
	
	/**
	 * 입력 스트림으로부터 문자열을 불러옴
	 * 
	 * @param inputStream
	 * @param charsetName
	 * @return
	 * @throws IOException
	 */
	public static String readStringFromInputStream(InputStream inputStream, String charsetName)throws IOException{
		return null==charsetName?new String(readBytesFromInputStream(inputStream)):new String(readBytesFromInputStream(inputStream), charsetName);
	}
	
	/**
	 * URL을 통해 문자열을 불러옴
	 * 
	 * @param urlPath
	 * @return
	 * @throws IOException
	 */
	@KeepName
	public static String readStringFromURL(String urlPath)throws IOException{
		return readStringFromURL(urlPath, null);
	}
	/**
	 * URL을 통해 문자열을 불러옴
	 * 
	 * @param url
	 * @param charsetName
	 * @return 
	 * @throws IOException
	 */
	public static String readStringFromURL(String url, String charsetName)throws IOException{
		return readStringFromURL(new URL(url), charsetName);
	}
	
	/**
	 * URL을 통해 문자열을 불러옴
	 * 
	 * @param url
	 * @param charsetName
	 * @return 
	 * @throws IOException
	 */
	public static String readStringFromURL(URL url, String charsetName)throws IOException{
		return readStringFromInputStream(openInputStream(url, null), charsetName);
	}
	
	/**
	 * 텍스트 파일의 꼬리만 읽음
	 * 
	 * @param path 화일 경로
	 * @param length 파일 끝에서부터 읽어들일 바이트 길이, 파일보다 길면 처음부터 읽음
	 * @return
	 * @throws IOException
	 */
	public static String readTailStringFromTextFile(String path, long length)throws IOException{
		
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try{
			// Example: for a 100-byte file and length 30, reading starts at byte 70; a length
			// longer than the file clamps to 0.
			long seek = file.length()-length;
			
			if(seek<0){
				seek = 0;
			}
			
			// The seek point is a byte count, so the first line returned may start in the middle
			// of a line.
			file.seek(seek);
			
			StringBuffer buffer = new StringBuffer();
			
			while(file.getFilePointer()<file.length()){
				// RandomAccessFile.readLine maps each byte to one char, so multi-byte text is not
				// decoded, and every line gets "\n" even if the file did not end with one.
				buffer.append(file.readLine()+"\n");
			}
			
			return buffer.toString();
		}finally{
			file.close();
		}
	}
	
	/**
	 * 입력 스트림의 내용을 출력스트림으로 복사
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @throws IOException
	 */
	public static void streamBytes(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		// A 1 MB buffer is allocated on every call.
		byte[] buffer = new byte[1024*1024];
		int byteLength = 0;
		while(-1!=(byteLength=inputStream.read(buffer))){
			outputStream.write(buffer, 0, byteLength);
		}
		// The output is flushed but neither stream is closed; closing is left to the caller.
		outputStream.flush();
	}
	
	/**
	 * 파일에 바이트 배열을 씀
	 * 
	 * 기존 화일을 덮어쓰거나 새 화일로 만듦
	 * 
	 * @param file
	 * @param bytes
	 * @throws IOException
	 */
	public static void writeBytesToFile(File file, byte[] bytes)throws IOException{
		writeBytesToFile(file, bytes, false);
	}
	
	/**
	 * 파일에 바이트 배열을 씀
	 * 
	 * @param file
	 * @param bytes
	 * @param append
	 * @throws IOException
	 */
	public static void writeBytesToFile(File file, byte[] bytes, boolean append)throws IOException{
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new ByteArrayInputStream(bytes);
			// With append false an existing file is truncated before writing.
			out = new BufferedOutputStream(new  FileOutputStream(file, append));
			streamBytes(in, out);
		}finally{
			if(null!=out)out.close();
			if(null!=in)in.close();
		}
		
	}
	
	
	/**
	 * 파일에 바이트 배열을 씀
	 * 
	 * 기존 화일을 덮어쓰거나 새 화일로 만듦
	 * 
	 * @param filePath
	 * @param bytes
	 * @throws IOException
	 */
	public static void writeBytesToFile(String filePath, byte[] bytes)throws IOException{
		writeBytesToFile(new File(filePath), bytes);
	}
	
	/**
	 * 파일에 바이트 배열을 씀
	 * 
	 * @param filePath
	 * @param bytes
	 * @param append
	 * @throws IOException
	 */
	public static void writeBytesToFile(String filePath, byte[] bytes, boolean append)throws IOException{
		writeBytesToFile(new File(filePath), bytes, append);
	}
	
	/**
	 * 문자열 리스트를 텍스트 파일로 씀
	 * 
	 * 기존 파일에 덮어쓰거나 파일을 새로 씀
	 * 
	 * @param list
	 * @param file
	 * @throws IOException
	 */
	public static void writeListToTextFile(List list, File file)throws IOException{
		BufferedWriter writer = null;
		try{
			writer = new BufferedWriter(new FileWriter(file));
			
			for(int i=0; i<list.size(); i++){
				// Each element is written through toString, so a null element throws
				// NullPointerException; lines end with "\n" only.
				writer.write(list.get(i).toString()+"\n");
			}
			
			writer.flush();
		}finally{
			if(null!=writer)writer.close();
		}
		
	}
	
	/**
	 * 문자열 리스트를 텍스트 파일로 씀
	 * 
	 * 기존 파일에 덮어쓰거나 파일을 새로 씀
	 * 
	 * @param list
	 * @param filePath
	 * @throws IOException
	 */
	public static void writeListToTextFile(List list, String filePath)throws IOException{
		writeListToTextFile(list, new File(filePath));
	}
	
	/**
	 * 입력 스트림을 화일로 씀
	 * 
	 * 기존 화일을 지우고 새로 씀
	 * 
	 * @param file
	 * @param inputStream
	 * @throws IOException
	 */
	public static void writeStreamToFile(File file, InputStream inputStream)throws IOException{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try{
			in = new BufferedInputStream(inputStream);
			out = new BufferedOutputStream(new FileOutputStream(file));
			
			streamBytes(in, out);
		}finally{
			// The caller's input stream is closed here as well.
			if(null!=in)in.close();
			if(null!=out)out.close();
		}
		
	}
	
	/**
	 * 입력 스트림을 화일로 씀
	 * 
	 * 기존 화일을 지우고 새로 씀
	 * 
	 * @param filePath
	 * @param inputStream
	 * @throws IOException
	 */
	public static void writeStreamToFile(String filePath, InputStream inputStream)throws IOException{
		writeStreamToFile(new File(filePath), inputStream);
	}
	
	/**
	 * 문자열을 파일로 씀
	 * 
	 * 기존 파일에 덮어쓰거나 새 파일을 씀
	 * 
	 * @param file 
	 * @param content 파일에 쓸 문자열 내용
	 * @param charsetName content를 바이트 배열로 바꾸기 위해 쓰는 문자셋
	 * @throws IOException
	 */
	public static void writeStringToFile(File file,String content, String charsetName)throws IOException{
		writeStringToFile(file, content, charsetName, false);
	}
	
	/**
	 * 문자열을 파일로 씀
	 * 
	 * 기존 파일에 덮어쓰거나 새 파일을 씀
	 * 
	 * @param file 
	 * @param content 파일에 쓸 문자열 내용
	 * @param charsetName content를 바이트 배열로 바꾸기 위해 쓰는 문자셋
	 * @param append
	 * @throws IOException
	 */
	public static void writeStringToFile(File file,String content, String charsetName, boolean append)throws IOException{
		if(null==charsetName){
			writeBytesToFile(file, content.getBytes(), append);
		}else{
			writeBytesToFile(file, content.getBytes(charsetName), append);
		}
		
	}
	/**
	 * 문자열을 파일로 씀
	 * 
	 * 기존 파일에 덮어쓰거나 새 파일을 씀
	 * 
	 * @param filePath
	 * @param content 파일에 쓸 문자열 내용
	 * @param charsetName content를 바이트 배열로 바꾸기 위해 쓰는 문자셋
	 */
	public static void writeStringToFile(String filePath,String content, String charsetName)throws IOException{
		writeStringToFile(new File(filePath), content, charsetName);
	}
	/**
	 * 문자열을 파일로 씀
	 * 
	 * 기존 파일에 덮어쓰거나 새 파일을 씀
	 * 
	 * @param filePath
	 * @param content 파일에 쓸 문자열 내용
	 * @param charsetName content를 바이트 배열로 바꾸기 위해 쓰는 문자셋
	 * @param append
	 * @throws IOException
	 */
	public static void writeStringToFile(String filePath,String content, String charsetName, boolean append)throws IOException{
		writeStringToFile(new File(filePath), content, charsetName, append);
	}
	
	/**
	 * 출력 스트림으로 문자열을 씀
	 * 
	 * 쓰기가 끝나면 출력 스트림도 닫힘
	 * 
	 * @param content 문자열
	 * @param charsetName 문자열을 바이트 배열로 바꾸기 위해 쓰는 문자셋
	 * @param out 출력 스트림
	 * @throws IOException
	 */
	public static void writeStringToOutputStream(String content, String charsetName, OutputStream out)throws IOException{
		
		InputStream in = null;
		BufferedOutputStream bOut = null;
		try{
			in = new ByteArrayInputStream(content.getBytes(charsetName));
			bOut = new BufferedOutputStream(out);
			streamBytes(in, bOut);
		}finally{
			// Closing the buffered wrapper also closes the caller's stream, as the method comment
			// states.
			if(null!=bOut)bOut.close();
			if(null!=in)in.close();
		}
	}
}
