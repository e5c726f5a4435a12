/*
 * Hosts SettingFragment and relays events that reach the activity to the fragments that handle
 * them. New intents go to SettingFragment, Evernote login results go to the fragment tagged
 * "EvernoteFragment", and activity results go to LoginFragment. Each fragment is found by tag, so
 * these tags must match the ones used when the fragments are added.
 */
package com.garvirio.crema.lunar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evernote.client.android.login.EvernoteLoginFragment;
import com.garvirio.crema.lunar.sns.EvernoteFragment;
import com.garvirio.crema.lunar.ui.fragment.LoginFragment;
import com.garvirio.crema.lunar.ui.fragment.setting.SettingFragment;
import com.garvirio.crema.module.common.CremaActivity;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

public class SettingActivity extends CremaActivity implements EvernoteLoginFragment.ResultCallback, FragmentManager.OnBackStackChangedListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		/* 설정 프래그먼트 추가*/
		SettingFragment fragment = new SettingFragment();
		fragment.setArguments(getIntent().getExtras());
		
		// This tag is the one onNewIntent looks up to forward new intents.
		replaceFragment(R.id.fragment_container, fragment, SettingFragment.class.getSimpleName());
		getSupportFragmentManager().addOnBackStackChangedListener(this);

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Fragment setting_fragment = getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getSimpleName());
		// The instanceof test also guards the cast if a fragment of another type holds that tag.
		if(setting_fragment != null && setting_fragment instanceof SettingFragment){
			((SettingFragment) setting_fragment).onNewIntent(intent);
		}
		
	}
	
	/* 로그인 결과 */
	/* 에버노트 로그인 후 실행 되는 것
	 * @see com.evernote.client.android.login.EvernoteLoginFragment.ResultCallback#onLoginFinished(boolean)
	 */
	@Override
	public void onLoginFinished(boolean successful) {
		Log.e(">>>>", "MainActivity onLoginfinish value = " + successful);
		EvernoteFragment evernoteFragment = 
				(EvernoteFragment)getSupportFragmentManager().findFragmentByTag("EvernoteFragment");
		// If no fragment has the "EvernoteFragment" tag, the login result is only logged and
		// dropped.
		if(evernoteFragment != null){
			evernoteFragment.onLoginFinished(successful);
		}else{
			Log.e(">>>>", "evernote fragment null");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment login_fragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
		if(login_fragment != null){
			// Results go to LoginFragment when it is present, and then to the default handling in
			// super.
			login_fragment.onActivityResult(requestCode, resultCode, data);
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackStackChanged() {
	}

}
