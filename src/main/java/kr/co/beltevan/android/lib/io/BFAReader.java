package kr.co.beltevan.android.lib.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kr.co.beltevan.lib.http.BFHttpConnection;
import kr.co.beltevan.lib.io.BFReader;

/**
 * 리소스를 읽기(파일입력)하기 위한 클래스<br>
 * 
 * @see BFReader
 */
public class BFAReader extends BFReader {

	/**
	 * assets에 있는 데이터를 추출하기 위한 메서드<br>
	 * 
	 * @param assets
	 *            android.content.res.AssetManager<br>
	 *            안드로이드 assets.getAssets()값<br>
	 * @param name
	 *            assets에 있는 파일명<br>
	 *            [예제]<br>
	 *            import android.content.res.AssetManager;<br>
	 * 
	 *            BFAReader.readAsset(am, "data.txt");<br>
	 * @return {@link InputStream}
	 * @throws IOException
	 */
	public static InputStream readAsset(AssetManager assets, String name) throws IOException {
		// The caller owns the returned stream and must close it. AssetManager.open throws
		// IOException when no asset has this name.
		InputStream is = null;
		is = assets.open(name);
		return is;
	}

	/**
	 * file에 있는 데이터를 추출하기 위한 메서드<br>
	 * 
	 * @param context
	 *            android.content.Context<br>
	 *            안드로이드 컨텍스트<br>
	 * @param name
	 *            file에 있는 파일명<br>
	 *            [예제]<br>
	 *            import android.content.Context;<br>
	 * 
	 *            BFAReader.readFile(getApplicationContext(), "cash");<br>
	 * 
	 * @return {@link InputStream}<br>
	 *         해당 파일의 데이터 스트림<br>
	 * @throws FileNotFoundException
	 */
	public static InputStream readFile(Context context, String name) throws FileNotFoundException {
		// Opens a file in the app's private files directory. The name must be a plain file name,
		// since Android rejects path separators here.
		InputStream is = null;
		is = context.openFileInput(name);
		return is;
	}

	/**
	 * 주어진 URL에서 스트림을 추출하는 메서드<br>
	 * 
	 * @param proc
	 *            URL 주소 스트링<br>
	 * @return {@link InputStream}<br>
	 * @throws Exception
	 *             <br>
	 */
	public static InputStream readURL(String proc) throws Exception {
		// The caller must close the returned stream.
		return BFHttpConnection.newInstance().getHttpGetStream(proc);
	}
}
