/*
 * Connects the reader to an Evernote account and shows whether it is linked. onCreateView builds a
 * singleton EvernoteSession and then either fetches the user name (when logged in) or shows the
 * logged-out controls. getUserInfo checks the network and runs ProcessEvernoteTask, which reads
 * the user name off the main thread; its onPostExecute refreshes the controls through
 * setAuthButton and shows the name. Button clicks check the network first, then start
 * authentication or log out. The login fragment reports back through onLoginFinished, which
 * fetches the user info again on success.
 */
package com.garvirio.crema.lunar.sns;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.asyncclient.EvernoteUserStoreClient;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.quavolio.ebook.fourth.R;

public class EvernoteFragment extends CremaFragment implements View.OnClickListener, EvernoteLoginFragment.ResultCallback {
	public static final String EVERNOTE_FRAGMENT_TAG = "EvernoteFragment";
	
	public static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION;

	EvernoteSession mEvernoteSession;
	
	View mEvernoteLoginContainer;
	TextView mEvernoteUserNameView;
	
	String mUserName;
	
	Button authBtn, unAuthBtn;
	private LinearLayout authText, unauthText;
	
	TextView _evernote_id;	
	View _evernote_ID_Layer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The session is rebuilt on each view creation and registered with asSingleton, so the
		// EvernoteSession.getInstance() call in evernoteLogout returns this same session.
		mEvernoteSession = new EvernoteSession.Builder(getActivity())
		        .setEvernoteService(EVERNOTE_SERVICE)
		        .setSupportAppLinkedNotebooks(true)
		        .setForceAuthenticationInThirdPartyApp(true)
		        .build("YOUR_EVERNOTE_CONSUMER_KEY", "YOUR_EVERNOTE_CONSUMER_SECRET")
		        .asSingleton();
		
		View rootView = inflater.inflate(R.layout.evernote_fragment, null);
		
		//header
		 Button button_to_setting = (Button) rootView.findViewById(R.id.button_to_setting);	 
		 button_to_setting.setOnClickListener(this);
		 
		//evernote
		authBtn = (Button) rootView.findViewById(R.id.button_evernote_auth);
		authBtn.setOnClickListener(this);
		unAuthBtn = (Button) rootView.findViewById(R.id.button_evernote_unauth);
		unAuthBtn.setOnClickListener(this);
		mEvernoteLoginContainer = rootView.findViewById(R.id.layer_evernote_auth_complete);			
		// Stays hidden until setAuthButton finds a logged-in session.
		mEvernoteLoginContainer.setVisibility(View.GONE);
		mEvernoteUserNameView = (TextView)rootView.findViewById(R.id.evernote_id);
		  
		authText = (LinearLayout) rootView.findViewById(R.id.authetication_text);
		unauthText = (LinearLayout) rootView.findViewById(R.id.unauthetication_text);
		
		// When logged in, the buttons are set only after the background task finishes, because
		// onPostExecute calls setAuthButton. With no network, only the dialog is shown here.
		if (mEvernoteSession.isLoggedIn()) {
			getUserInfo();
		}else{
			setAuthButton();
		}
		return rootView;
	}
	
	/**
	 * Shows exactly one of two groups, chosen by the session's current login state: the unauth
	 * button with the account container and unauth text, or the auth button with the auth text.
	 */
	public void setAuthButton() {
		if( mEvernoteSession.isLoggedIn() == true){
			unAuthBtn.setVisibility(View.VISIBLE);
			authBtn.setVisibility(View.GONE);
			mEvernoteLoginContainer.setVisibility(View.VISIBLE);
			authText.setVisibility(View.GONE);
			unauthText.setVisibility(View.VISIBLE);
			
		}else{
			unAuthBtn.setVisibility(View.GONE);
			authBtn.setVisibility(View.VISIBLE);
			mEvernoteLoginContainer.setVisibility(View.GONE);
			authText.setVisibility(View.VISIBLE);
			unauthText.setVisibility(View.GONE);
		}		
	}	
	
	public void getUserInfo(){
		if(!NetworkUtil.isNetworkStat(getActivity())) {
			showNetworkDialog(getActivity());
		} else{
			new ProcessEvernoteTask().execute(null,null,null);
		}		
	}

	/**
	 * Runs the user store request off the main thread. Any exception is printed and yields a null
	 * name.
	 */
	private class ProcessEvernoteTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String userName = null;
			try {
				// If the session is no longer logged in when the task runs, the result stays null.
				if (mEvernoteSession.isLoggedIn()) {
					// Hit the user store to get information.
					EvernoteUserStoreClient userStoreClient = mEvernoteSession.getEvernoteClientFactory().getUserStoreClient();
					userName =  userStoreClient.getUser().getUsername();
				} 
			} catch (Exception e) {
			    e.printStackTrace();
			}
			return userName;
		}

		/**
		 * Runs on the UI thread. A null name leaves the TextView empty, because setText treats
		 * null as empty text.
		 */
		protected void onPostExecute(String userName) {
			setAuthButton();
			mEvernoteUserNameView.setText(userName);		    
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_to_setting) {
			popBackStack();
		} else if (id == R.id.button_evernote_auth) {
			if(!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
			} else{				
				evernoteLogin();
			}
		} else if (id == R.id.button_evernote_unauth) {
			if(!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
			} else{				
				evernoteLogout();
			}			
		}
	}
	
	private void evernoteLogin(){
		// Does nothing when a session already exists. A failure to start authentication shows the
		// retry toast instead of throwing.
		if(!mEvernoteSession.isLoggedIn()) { 
			try{
				mEvernoteSession.authenticate(getActivity());
			}catch(Exception e){
				Toast.makeText(getActivity(), getString(R.string.retry_authentication), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void evernoteLogout(){
		if(mEvernoteSession.isLoggedIn() == true){
			boolean result = EvernoteSession.getInstance().logOut();			
			// The buttons are switched only when logOut reports success. Otherwise the UI keeps
			// showing the linked state.
			if(result) setAuthButton();			    
		}
	}

	@Override
	public void onLoginFinished(boolean value) {
	    // False means the login did not complete. True starts the network check and the name fetch
	    // again.
	    if (!value) {
	    	Toast.makeText(getActivity(), getString(R.string.retry_authentication), Toast.LENGTH_LONG).show();
    	} else {
    		getUserInfo();
    		}
	}	
}
