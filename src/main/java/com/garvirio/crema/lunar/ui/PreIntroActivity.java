/*
 * Lets the user type a server address, sets it as the app's domain with Const.setDomain, and
 * continues to IntroActivity, closing this screen. Both the Enter key in the field and the button
 * call getIPAddress.
 */
package com.garvirio.crema.lunar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaActivity;
import com.quavolio.ebook.fourth.R;

public class PreIntroActivity extends CremaActivity implements View.OnClickListener
{
	EditText _eddittextIPAddress;
	Button _btnIPAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pre_intro_activity);

		_eddittextIPAddress = (EditText)findViewById(R.id.edittext_ip_address);
		_eddittextIPAddress.setOnKeyListener(new EditText.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;
				// Only Enter's key-up is consumed, so the action runs once per press rather than
				// on both down and up; other keys return false and reach the field as usual.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					getIPAddress();
					b = true;
				}

				return b;
			}
		});

		_btnIPAddress = (Button)findViewById(R.id.btn_get_ip);
		_btnIPAddress.setOnClickListener(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_get_ip :
			getIPAddress();
			break;
		}
	}

	public void getIPAddress()
	{
		String get_ip = _eddittextIPAddress.getText().toString();

		// The text is used exactly as typed, with no format check before it becomes the domain.
		Toast.makeText(this, "ip address is : " + get_ip, Toast.LENGTH_LONG).show();

		// 이 주소를 셋팅해 놓고, 이 주소를 기반으로 패킷을 날린다.
		Const.setDomain(get_ip);

		// intent 실행해서 원래 하려던 조으로 가는 것이다...
		Intent intent = new Intent(this, IntroActivity.class);
		startActivity(intent);
		finish();
	}
}
