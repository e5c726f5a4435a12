/*
 * Information menu with back and close labels and six rows, each dispatched by view id in onClick.
 * Customer info and the viewer guide open as modal fragments. Notices and FAQ open the same
 * NoticeListFragment with list_type 1 or 2. The inquiry row starts InquiryActivity only when
 * account user info exists and otherwise calls directLogin, and the privacy row opens a web page.
 * writeLogFile dumps logcat on a background thread, then returns to the UI thread to open a mail
 * intent with the file attached.
 */
package com.garvirio.crema.lunar.ui.fragment.infomation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.ui.inquiry.InquiryActivity;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.TraceInfoUtil;
import com.quavolio.ebook.fourth.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Date;

public class InfomationFragment extends CremaFragment implements View.OnClickListener {

	TextView tvPrev;
	TextView tvClose;

	LinearLayout llCustomerInfo;
	LinearLayout llNotice;
	LinearLayout llFaq;
	LinearLayout llInquiry;
	LinearLayout llViewerGuide;
	LinearLayout llClausePrivacy;

	/**
	 * Root view, kept in a field so it outlives onCreateView.
	 */
	View rootView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.infomation_fragment, null);

		tvPrev = (TextView) rootView.findViewById(R.id.tv_prev);
		tvPrev.setOnClickListener(this);

		tvClose = (TextView) rootView.findViewById(R.id.tv_close);
		tvClose.setOnClickListener(this);

		llCustomerInfo = (LinearLayout) rootView.findViewById(R.id.ll_customer_info);
		llCustomerInfo.setOnClickListener(this);

		llNotice = (LinearLayout) rootView.findViewById(R.id.ll_notice);
		llNotice.setOnClickListener(this);

		llFaq = (LinearLayout) rootView.findViewById(R.id.ll_faq);
		llFaq.setOnClickListener(this);

		llInquiry = (LinearLayout) rootView.findViewById(R.id.ll_inquiry);
		llInquiry.setOnClickListener(this);

		llViewerGuide = (LinearLayout) rootView.findViewById(R.id.ll_viewer_guide);
		llViewerGuide.setOnClickListener(this);

		llClausePrivacy = (LinearLayout) rootView.findViewById(R.id.ll_clause_privacy);
		llClausePrivacy.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.tv_prev) {
			getActivity().onBackPressed();

		} else if (id == R.id.tv_close) {
			getActivity().onBackPressed();

		} else if (id == R.id.ll_customer_info) {
			AddModalFragment(R.id.fragment_container, new CustomerInfoFragment());

		} else if (id == R.id.ll_notice) {
			NoticeListFragment noticeListFragment = new NoticeListFragment();
			Bundle noticeBundle = new Bundle();

			// Notices and FAQ differ only in this argument, 1 here and 2 for FAQ.
			noticeBundle.putInt("list_type", 1);
			noticeListFragment.setArguments(noticeBundle);
			
			AddModalFragment(R.id.fragment_container, noticeListFragment);

		} else if (id == R.id.ll_faq) {
			NoticeListFragment faqFragment = new NoticeListFragment();
			Bundle faqBundle = new Bundle();

			faqBundle.putInt("list_type", 2);
			faqFragment.setArguments(faqBundle);

			AddModalFragment(R.id.fragment_container, faqFragment);

		} else if (id == R.id.ll_inquiry) {
			// Inquiry needs account user info; without it the user is sent to log in instead.
			UserInfo yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();

			if (yes24UserInfo != null) {
				startActivity(new Intent(getActivity(), InquiryActivity.class));
			} else {
				directLogin();
			}

		} else if (id == R.id.ll_viewer_guide) {
			AddModalFragment(R.id.fragment_container, new GuideFragment());

		} else if (id == R.id.ll_clause_privacy) {
			// Opens the privacy terms page in whatever app handles ACTION_VIEW for the URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.store.example/Momo/Member/clause_privacy.aspx"));
			startActivity(intent);
		}
	}

	// Dumps the app's logcat output to a file on external storage and opens a mail client with it attached.
	private void writeLogFile() {
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// "-d" makes logcat dump its buffer and exit, so the read loop ends. The
					// filter keeps three app tags, including "fontdev" used by the font fragment,
					// at verbose and silences every other tag with "*:s".
					Process process = Runtime.getRuntime().exec("logcat -d yes24:v devtrace:v fontdev:v *:s");
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));

					String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

					final String dirStr = sdCardPath + "/Yes24Log";
					// The file name carries the current time formatted by
					// Const.DATEFORMAT_DEFAULT.
					final String filePath = String.format("%s/yes24ebook_%s.txt", dirStr, Const.DATEFORMAT_DEFAULT.format(new Date()));

					File outputDir = new File(dirStr);

					// An existing directory is emptied first, so only the newest dump remains to
					// attach.
					if (!outputDir.exists()) {
						outputDir.mkdirs();
					} else {
						for (File file : outputDir.listFiles()) {
							file.delete();
						}
					}

					// The writer is flushed and closed before the mail intent is built, so the
					// attachment is complete.
					BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						out.write(line);
						out.newLine();
					}
					out.flush();
					out.close();

					// Posting to a view returns to the UI thread for startActivity and dismissing
					// the dialog.
					llClausePrivacy.post(new Runnable() {
						@Override
						public void run() {
							String mem_no = CremaAccountManager.getInstance().getYes24UserInfo().userNo;
							String osve = TraceInfoUtil.osVersion();
							String appve = TraceInfoUtil.appVersion();
							String model = TraceInfoUtil.deviceModel();

							Intent i = new Intent();
							// Subject, body and attachment are set; the body holds the member
							// number, OS version, app version and device model.
							i.setType("plain/text");
							i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"logreport@mail.example"});
							i.putExtra(android.content.Intent.EXTRA_SUBJECT,
									"yes24 ebook log report");
							i.putExtra(android.content.Intent.EXTRA_TEXT,
									String.format("회원번호 : %s \nosVersion : %s\nappVersion : %s\nmodel : %s\n아래에 오류 상황을 되도록 상세하게 적어 주세요.\n", mem_no, osve, appve, model));
							i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
							startActivity(i);
							dismissLoadingDialog();
						}
					});
				} catch (Exception e) {
					// Any failure is only logged; no mail intent is started then.
					Log.e("yes24", e.toString());
				}
			}
		}).start();
	}
}
