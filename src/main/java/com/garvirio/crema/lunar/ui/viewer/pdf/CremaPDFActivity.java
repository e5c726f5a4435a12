/*
 * Hosts the PDF viewer: onCreate sets the viewer layout, applies window flags and places a new
 * CremaPDFMainFragment2 in the fragment container under its simple class name as tag. Key and back
 * events go to that fragment before the default handling.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFMainFragment2;
import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

public class CremaPDFActivity extends CremaActivity {
	// for Fragment Container
	int fragmentContainer = R.id.fragment_container;
	/**
	 * Set in onCreate and read by onKeyDown, so key events arriving before onCreate would find it
	 * null.
	 */
	CremaPDFMainFragment2 fragment;

	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_viewer_activity);
		
		// set flag to keep screen on
		if ( Yes24PrefrenceManager.getInstance(this).getBoolean("KEY_KEEP_SCREEN_ON") ) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		// FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays,
		// whatever the keep-screen-on setting.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
		// main content
		fragment = new CremaPDFMainFragment2();
		replaceFragment(fragmentContainer, fragment, fragment.getClass().getSimpleName());
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    }
    
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The fragment gets the first chance at each key; when it returns true the event is
    	// consumed and the default activity handling is skipped.
    	return fragment.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
       }
    @Override
    public void onBackPressed(){
    	// When isFinish() is true the back press goes to the main fragment, looked up by the same
    	// simple-name tag used in onCreate; otherwise the activity handles it normally.
    	if(isFinish()) {
    	((CremaPDFMainFragment2)getSupportFragmentManager().findFragmentByTag(CremaPDFMainFragment2.class.getSimpleName())).onBackPressed(null);
    	}else {
    	super.onBackPressed();
    	}
    }

}
