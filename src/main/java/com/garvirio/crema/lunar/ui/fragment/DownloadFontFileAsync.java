/*
 * Downloads one font file in the background while an indeterminate progress dialog is shown.
 * doInBackground takes the source URL, the file name and a subdirectory name. It streams the file
 * into the cache directory, copies it into that subdirectory of the app's files directory, and
 * deletes the cached copy. It returns the final path, or "fail" when the task was cancelled or an
 * error came before the destination was chosen; onPostExecute then closes the dialog.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

public class DownloadFontFileAsync extends AsyncTask<String, String, String>{
	private Context mContext;
	private ProgressDialog _proDialog;
	
	public DownloadFontFileAsync(Context c){
		mContext = c;
	}
	
	@Override
	protected void onPreExecute(){
		_proDialog = new ProgressDialog(mContext);
		_proDialog.setTitle(mContext.getString(R.string.font_alert_title));
		_proDialog.setMessage(mContext.getString(R.string.font_alert_body));        
		_proDialog.setIndeterminate(true);
		_proDialog.setCancelable(true);
		String cancel = mContext.getString(R.string.cancel);
		// Only dismisses the dialog; it does not cancel the task, so the download keeps running.
		_proDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		_proDialog.show();
		
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... url) {
		File desFile = null;
		try{
			// 해당 폰트 파일이 저장 될 장소로 접속한다.
			Thread.sleep(100);
			URL inurl = new URL(url[0].toString());
			// This connection is used only to read the content length; the bytes come from a
			// second stream opened by openStream below.
			URLConnection urlConection = inurl.openConnection();
			urlConection.connect();
			
			String fontFamily = url[1].toString();
			String fontPosType = url[2].toString();
			
			// 파일 크기를 받아온다.
			int lenghtOfFile = urlConection.getContentLength();
			Log.d("FONTDOWN_ASYNC", "Lenght of file: "+lenghtOfFile);
			
			// 다운받을 장소를 받아온다.
			File fileDirectory = mContext.getCacheDir();
			
			// 다운 받을 스트림을 생섯한다.
			InputStream input = new BufferedInputStream(inurl.openStream());
			OutputStream output = new FileOutputStream(fileDirectory + "/" + fontFamily);
			
			byte data[] = new byte[1024];
			
			long total = 0;
			int count;
			
			// 파일을 다운 받는다.
			while((count=input.read(data)) != -1){
				total += count;
				// Percent done is computed from the bytes read so far, using long arithmetic so
				// 100 times a large count does not overflow int: 512 of 2048 bytes gives 25.
				// onProgressUpdate ignores the value.
				publishProgress(""+((int)(100L*total/lenghtOfFile)));
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			
			File intFileDir = mContext.getFilesDir();
			// 만약에 해당 폰트 종류 디렉토리가 없다면 만든다.
			File fontFileDir = new File(intFileDir + "/"+ fontPosType);
			// mkdir creates only this last directory level under the files directory.
			if(!fontFileDir.exists()){
				fontFileDir.mkdir();
			}
			
			// 다운 받은 "캐쉬 파일" 가져온다.
			File cacheFile = new File(fileDirectory+"/"+fontFamily);
			
			// 복사할 "기본 파일" 정한다.
			desFile = new File(fontFileDir+"/"+fontFamily);
			
			FileInputStream inputStream = new FileInputStream(cacheFile); 
			FileOutputStream outputStream = new FileOutputStream(desFile); 
			FileChannel fcin =  inputStream.getChannel();
			FileChannel fcout = outputStream.getChannel();
			long size = fcin.size(); 
			// Copies the whole cached file in one channel transfer, starting at offset 0.
			fcin.transferTo(0, size, fcout);
			
			fcout.close();
			fcin.close();
			outputStream.close();
			inputStream.close();
			
			// 캐쉬된 임시 파일을 삭제한다. 
			cacheFile.delete();
		}catch(InterruptedException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
			
		// desFile is set only after the download has finished, so an exception before that point
		// yields "fail".
		return isCancelled() || desFile == null ? "fail" : desFile.toString();
	}
	
	@Override
	protected void onProgressUpdate(String... progress){
		
	}
	
	@Override
	protected void onPostExecute(String result){
		_proDialog.dismiss();
	}
}
