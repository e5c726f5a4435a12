/*
 * Shows the customer information screen with its title, turns phone numbers in the contact text
 * into tappable "tel:" links and leaves through the activity's back handling when the back label
 * is tapped.
 */
package com.garvirio.crema.lunar.ui.fragment.infomation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.fourth.R;

public class CustomerInfoFragment extends CremaFragment implements View.OnClickListener {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.customer_info_fragment, null);
		rootview.findViewById(R.id.tv_prev).setOnClickListener(this);

		TextView tvTitleName = (TextView) rootview.findViewById(R.id.tv_title_name);
		tvTitleName.setText(R.string.text_button_customer_info);

		TextView tvCsPhoneNumber = (TextView) rootview.findViewById(R.id.tv_cs_phone_number);

		// Numbers matched by Patterns.PHONE become "tel:" links; the platform's transform filter
		// reduces each match to a dialable number before it is used in the link.
		Linkify.addLinks(tvCsPhoneNumber, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
		// Without LinkMovementMethod the links would show but would not respond to taps.
		tvCsPhoneNumber.setMovementMethod(LinkMovementMethod.getInstance());

		return rootview;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_prev) {
			getActivity().onBackPressed();
		}
	}
}
