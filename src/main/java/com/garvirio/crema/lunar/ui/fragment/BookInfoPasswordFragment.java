/*
 * Lets the user set a lock password on the book currently held by CremaBookListManager. Accept
 * compares the two text fields: on a match it saves lockPW, refreshes the bookshelf list if that
 * fragment is found, and shows a success alert; otherwise it shows a mismatch alert. Close and a
 * successful accept both call popupClose. The book is read once in onCreateView, so the manager
 * must hold it before this screen is shown.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

public class BookInfoPasswordFragment extends CremaFragment implements View.OnClickListener {

	View rootView;
	BookInfo _bookInfoBook;
	DBHelper _dbHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.bookshelf_bookinfo_password, null);

		// Captured once when the view is built; later changes in the manager are not seen here.
		_bookInfoBook = CremaBookListManager.getInstance().getBookInfoBook();
		_dbHelper = getDBHelper();

		Button closeBtn = (Button) rootView.findViewById(R.id.bookInfo_password_closeBtn);
		closeBtn.setOnClickListener(this);
		Button acceptBtn = (Button) rootView.findViewById(R.id.bookInfo_password_accept);
		acceptBtn.setOnClickListener(this);

		Log.e("!!!!!!!!!!!!!!!!", "!!@@@@@@@@@@@@!!");

		return rootView;
	}

	/**
	 * Returns true only when both fields match and the password was saved. Two empty fields also
	 * match, so "" is stored and true is returned.
	 */
	public boolean setPassword() {
		EditText passwordText = (EditText) rootView.findViewById(R.id.bookInfo_password_text);
		EditText passwordConfirmText = (EditText) rootView.findViewById(R.id.bookInfo_password_confirm_text);

		boolean retValue = false;

		if (passwordText.getText().toString().equals(passwordConfirmText.getText().toString())) {
			_bookInfoBook.lockPW = passwordText.getText().toString();
			_dbHelper.updateBookInfo(_bookInfoBook);
			retValue = true;

			// The shelf is refreshed only if a fragment with this tag is currently found.
			BookShelfFragment fragment = (BookShelfFragment) findFragmentByTag("BookShelfFragment");

			if (fragment != null) {
				fragment.refreshList();
			}

			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
			builder.setTitle(getText(R.string.alert)).setMessage(getText(R.string.passwordSuccess)).setPositiveButton(getText(R.string.accept), null).show();
		} else {
			CremaAlertBuilder builder = new CremaAlertBuilder(getActivity());
			builder.setTitle(getText(R.string.alert)).setMessage(getText(R.string.passwordAlert)).setPositiveButton(getText(R.string.accept), null).show();
		}

		return retValue;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bookInfo_password_closeBtn) {
			popupClose();
		} else if (id == R.id.bookInfo_password_accept) {
			// On a mismatch the popup stays open so the user can enter the password again.
			if (setPassword()) {
				popupClose();
			}
		}

	}

}
