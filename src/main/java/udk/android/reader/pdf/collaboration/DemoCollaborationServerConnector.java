/*
 * Talks to a collaboration HTTP server to log in, read the newest XFDF version of a document,
 * upload XFDF and download it. Each public method starts one daemon thread that posts to a single
 * endpoint and reports back only through the given callback, which runs on that background thread.
 * userLogin must complete first: it creates the shared HTTP client and fetches the server's public
 * key, and the other three methods read both fields. Query parameters are encrypted by the DRM
 * service with that public key and appended to the endpoint URL.
 */
package udk.android.reader.pdf.collaboration;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import udk.android.drm.DRMService;
import udk.android.util.IOUtil;
import udk.android.util.LogUtil;
import udk.android.util.ProcessCallback;

public class DemoCollaborationServerConnector implements CollaborationServerConnector {

	/**
	 * HOST is public and mutable, and the URL methods read it on every call, so changing it
	 * redirects all later requests.
	 */
	public static String HOST = "http://collaboration.example";
	public static String URL_LOGIN(){ return HOST + "/login.do"; }
	public static String URL_SYSTEMKEY(){ return HOST + "/setSystemKEY.do"; }
	public static String URL_GET_XFDF_LAST_VERSION(){ return HOST + "/ano/getLastVersion.do"; }
	public static String URL_COMMIT(){ return HOST + "/ano/anoUpload.do"; }
	public static String URL_UPDATE(){ return HOST + "/ano/anoDownload.do"; }
	public static String URL_GET_PK(){ return HOST + "/getPublicKEY.do"; }
	
	/**
	 * Filled by userLogin and used by every later request to encrypt its parameters.
	 */
	private String publicKey;
	/**
	 * One client is reused across calls, so later requests share its state, such as the cookie
	 * store DefaultHttpClient keeps.
	 */
	private DefaultHttpClient httpClient;
	
	
	
	@Override
	public void userLogin( final Context context, final String userId, final String password, final ProcessCallback<String, Exception> callback ){
		
		final DRMService drmService = DRMService.getInstance();
		
		Thread thread = new Thread(){
			
			public final void run(){
				
				try{
					
					// Each login replaces the client, dropping any state the previous one held.
					httpClient = new DefaultHttpClient();
					
					// 공개키 연동
					HttpPost httppost = new HttpPost( URL_GET_PK() );
					
					InputStream in = httpClient.execute( httppost ).getEntity().getContent();
					// The key text is trimmed so surrounding whitespace or a trailing newline does
					// not reach the encryption step.
					publicKey = IOUtil.readStringFromInputStream( in, "UTF-8" ).trim();
					in.close();
					
					
					// 시스템키 전송
					String paremeter = drmService.createEncParam( publicKey, "sn=" + drmService.getSystemKey( context ) );
					// The separator check appends "&" if the URL already has a query and "?"
					// otherwise; with the fixed path this gives ".../setSystemKEY.do?" followed by
					// the encrypted parameter.
					httppost = new HttpPost( URL_SYSTEMKEY() + ( URL_SYSTEMKEY().indexOf( '?' ) >= 0 ? "&" : "?" ) + paremeter );
					
					in = httpClient.execute( httppost ).getEntity().getContent();
					// Only the request itself matters here, and the response body is closed
					// without being read.
					in.close();

					// 로그인 연동
					paremeter = drmService.createEncParam( publicKey, "id=" + userId + "&pass=" + password );
					httppost = new HttpPost( URL_LOGIN() + ( URL_LOGIN().indexOf( '?' ) >= 0 ? "&" : "?" ) + paremeter );
					
					in = httpClient.execute( httppost ).getEntity().getContent();
					// The raw, untrimmed response body is what the callback receives as the user
					// key.
					String userKey = IOUtil.readStringFromInputStream( in, "UTF-8" );
					in.close();

					
					// An exception at any earlier step skips the remaining requests and goes to
					// onFailure instead.
					callback.onSuccess( userKey );
				}
				catch( Exception e ){
					callback.onFailure( e );
				}
			}
		};
		
		// As a daemon thread, it does not keep the process alive if the app shuts down
		// mid-request.
		thread.setDaemon( true );
		thread.start();
	}

	@Override
	public void getLastXFDFVersion( final Context context, final String userId, final String docId, final ProcessCallback<Integer, Exception> callback ){
		
		final DRMService drmService = DRMService.getInstance();
		
		Thread thread = new Thread(){
			
			public final void run(){
				
				try{
					
					InputStream in = null;
					
					// This relies on publicKey and httpClient having been set by a finished
					// userLogin.
					String userKey = drmService.createEncParam( publicKey, "user=" + userId + "&doc=" + docId );
					
					HttpPost httppost = new HttpPost( URL_GET_XFDF_LAST_VERSION() + ( URL_GET_XFDF_LAST_VERSION().indexOf( '?' ) >= 0 ? "&" : "?" ) + userKey );
					
					in = httpClient.execute( httppost ).getEntity().getContent();
					String version = IOUtil.readStringFromInputStream( in, "UTF-8" );
					in.close();
					
					
					// The body is trimmed before parsing, so " 7\n" gives 7; a non-numeric body
					// throws NumberFormatException, which is reported through onFailure.
					callback.onSuccess( Integer.parseInt( version.trim() ) );
				}
				catch( Exception e ){
					callback.onFailure( e );
				}
			}
		};
		
		thread.setDaemon( true );
		thread.start();
	}

	@Override
	public void commitXFDF( final Context context, final String userId, final String docId, final int version, final String xfdf, final ProcessCallback<Boolean, Exception> callback ){
		
		final DRMService drmService = DRMService.getInstance();
		
		Thread thread = new Thread(){
			
			public final void run(){
				
				try{
					
					InputStream in = null;
					
					String userInfo = drmService.createEncParam( publicKey, "user=" + userId + "&doc=" + docId + "&ver=" + version );
					
					HttpPost httppost = new HttpPost( URL_COMMIT() + ( URL_COMMIT().indexOf( '?' ) >= 0 ? "&" : "?" ) + userInfo );
					
					// The multipart classes are looked up by name at run time, so if they are
					// absent, ClassNotFoundException is reported through onFailure.
					Class inputStreamBodyClass = Class.forName( "org.apache.http.entity.mime.content.InputStreamBody" );
					Class multipartEntityClass = Class.forName( "org.apache.http.entity.mime.MultipartEntity" );
					Class contentBodyClass = Class.forName( "org.apache.http.entity.mime.content.ContentBody" );
					
					// The XFDF is encoded as UTF-8 and wrapped in a stream body whose file name is
					// "uplaodFile"; it is then added under the part name "uploadFile".
					Object inputStreamBodyObject = inputStreamBodyClass.getConstructor( InputStream.class, String.class ).newInstance( new ByteArrayInputStream( xfdf.getBytes( "UTF-8" ) ), "uplaodFile" );
					
					Object multipartEntityObject = multipartEntityClass.newInstance();
					multipartEntityClass.getMethod( "addPart", String.class, contentBodyClass ).invoke( multipartEntityObject, "uploadFile", inputStreamBodyObject );
					
					httppost.setEntity( (HttpEntity) multipartEntityObject );
					
					in = httpClient.execute( httppost ).getEntity().getContent();
					String response = IOUtil.readStringFromInputStream( in, "UTF-8" );
					LogUtil.d( "## XFDF COMMIT, SERVER RESPONSE : " + response );
					in.close();
					
					
					// Success is reported whenever the request completes without an exception, and
					// the server's response is only logged.
					callback.onSuccess( true );
				}
				catch( Exception e ){
					callback.onFailure( e );
				}
			}
		};
		
		thread.setDaemon( true );
		thread.start();
	}

	@Override
	public void getLastXFDF( final Context context, final String userId, final String docId, final int version, final ProcessCallback<String, Exception> callback ){
		
		final DRMService drmService = DRMService.getInstance();
		
		Thread thread = new Thread(){
			
			public final void run(){
				
				try{
					
					InputStream in = null;
					
					String userInfo = drmService.createEncParam( publicKey, "user=" + userId + "&doc=" + docId + "&ver=" + version );
					
					HttpPost httppost = new HttpPost( URL_UPDATE() + ( URL_UPDATE().indexOf( '?' ) >= 0 ? "&" : "?" ) + userInfo );
					
					in = httpClient.execute( httppost ).getEntity().getContent();
					// The body is returned unchanged as the XFDF, including any whitespace the
					// server sends.
					String xfdf = IOUtil.readStringFromInputStream( in, "UTF-8" );
					LogUtil.d( "## XFDF UPDATE, SERVER RESPONSE : " + xfdf );
					in.close();
					
					
					callback.onSuccess( xfdf );
				}
				catch( Exception e ){
					callback.onFailure( e );
				}
			}
		};
		
		thread.setDaemon( true );
		thread.start();
	}

}
