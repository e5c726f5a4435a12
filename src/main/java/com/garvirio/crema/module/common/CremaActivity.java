/*
 * Base activity that prepares shared services. onCreate sets JSON and HTTP defaults and hands one
 * DBHelper to the account, book-list and book managers. onResume builds a fresh UnDrmHelper with
 * cache path, book path and device ID, and onPause drops it, so getDrmHelper returns null between
 * pause and resume. Subclasses also get a blocking loading dialog and a single shared Gson.
 */
package com.garvirio.crema.module.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;

import com.lanbevia.UnDrmHelper;
import com.google.gson.Gson;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.manager.book.CremaBookManager;
import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.view.activity.BaseActivity;
import com.garvirio.crema.module.util.DeviceUUID;
import com.drataro.sdk.PMS;
import com.drataro.sdk.common.util.Prefs;
import com.quavolio.ebook.fourth.R;

/**
 * Crema Service Common Activity
 */
public class CremaActivity extends BaseActivity {
	protected transient Context mCon = null;
	protected transient PMS mPms = null;
	protected transient Prefs mPref = null;
	transient ProgressDialog _loadingDialog = null;

	transient DBHelper _dbHelper = null;
	transient UnDrmHelper _drmHelper = null;
	
	/**
	 * Static, so every activity instance and every getGson caller uses this same Gson.
	 */
	static final transient Gson _gson = new Gson();
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	
    	CremaJsonObject.init();
    	JHHttpConnection.setDefaultCharset("utf-8");

    	// While this activity is in front, the hardware volume keys adjust the music stream.
    	setVolumeControlStream( AudioManager.STREAM_MUSIC );
    	
    	if(_dbHelper == null)
    	{
    		// The same helper is pushed into all three manager singletons, so they read and write
    		// through the one DBHelper that this activity holds.
    		_dbHelper = DBHelper.getInstance(this);
    		CremaAccountManager.getInstance().setDBHelper(_dbHelper);
			CremaBookListManager.getInstance().setDBHelper(_dbHelper, this);
			CremaBookManager.getInstance().setDBHelper(_dbHelper);
    	}
    	
    	mCon = this;
    	// mCon is set before PMS and Prefs are built, since both take it as their Context.
    	mPms = PMS.getInstance( mCon );
    	mPref = new Prefs( mCon );
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	// From here until the next onResume, getDrmHelper returns null.
    	_drmHelper = null;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if( _drmHelper != null ){
        	_drmHelper = null;
        }
        // A new helper is made on every resume and gets its context, download path, book base path
        // and device ID before any caller can reach it through getDrmHelper.
        _drmHelper = new UnDrmHelper();
        _drmHelper.setContext( this );
        _drmHelper.setDownloadPath( Const.getCachePath() );
        _drmHelper.setBookBasePath( Const.getBookBasePath() );
        _drmHelper.setDeviceID( DeviceUUID.getDeviceId() );
    }

	public void showLoadingDialog(int type){
		// A dialog is built only when none exists or the current one is hidden, so repeated calls
		// while it is visible do not stack dialogs.
		if( _loadingDialog == null || !_loadingDialog.isShowing() ){
			_loadingDialog = new ProgressDialog( mCon );
			_loadingDialog.show();
			_loadingDialog.setCancelable( false );
			_loadingDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
			// The layout is set after show(), so it replaces the content that ProgressDialog
			// builds when first shown, and the transparent window background leaves only the
			// custom layout visible.
			_loadingDialog.setContentView( R.layout.dialog_loadiong );
		}
	}
	
	public void dismissLoadingDialog() {
		if( _loadingDialog != null ){
			if( _loadingDialog.isShowing() ){
				_loadingDialog.dismiss();
			}
			// The reference is cleared even when the dialog was already hidden, so the next
			// showLoadingDialog builds a new one.
			_loadingDialog = null;
		}
	}
	
	public DBHelper getDBHelper(){
		// This asks DBHelper.getInstance each time instead of returning the _dbHelper field.
		return	DBHelper.getInstance(this);
	}
	public static Gson getGson(){
		return _gson;
	}
	public UnDrmHelper getDrmHelper(){
		return	_drmHelper;
	}
}
