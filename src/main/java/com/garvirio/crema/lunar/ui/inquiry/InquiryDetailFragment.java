/*
 * Shows one inquiry, loaded by its number, with its attachment and answer, and lets the user edit
 * it, delete it or rate the answer. Every server call posts form data with the stored bearer token
 * through JHHttpConnection. All results come back to connectionSuccess, which picks its branch
 * from the identifier string passed to post. A receiver registered in onCreateView and
 * unregistered in onDestroyView reloads the detail when ACTION_INQUIRY_DETAIL_REFRESH is
 * broadcast. A successful delete broadcasts a list refresh and leaves the screen.
 */
package com.garvirio.crema.lunar.ui.inquiry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.BitmapDataSet;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.response.ResEbook;
import com.quavolio.ebook.fourth.response.ResEbookMyQaList;

import java.net.URLConnection;
import java.util.HashMap;

/**
 * 1:1 문의내역 상세 화면
 */
public class InquiryDetailFragment extends CremaFragment implements View
        .OnClickListener, JHHttpConnection.IConnListener, AdapterView.OnItemSelectedListener {


    /**
     * Broadcast action that makes this screen fetch its detail again; it is only heard while the
     * view exists, between onCreateView and onDestroyView.
     */
    public static final String ACTION_INQUIRY_DETAIL_REFRESH = "ACTION_INQUIRY_DETAIL_REFRESH";
    /**
     * Argument key for the inquiry number; the caller must put it in the fragment's arguments.
     */
    public static final String KEY_BUNDLE_QA_DETAIL_NO = "KEY_BUNDLE_QA_DETAIL_NO";
    private Context mContext;
    /**
     * Inquiry number read from the arguments. It is sent as "apl_no" for the detail request and as
     * "aplNo" for delete and rating.
     */
    private int qaNo;
    private TextView tvPrev;
    private TextView tvTitleName;
    private TextView tvInquiryTitle;
    private TextView tvInquiryDate;
    private TextView tvInquiryContent;
    private LinearLayout llInquiryAttach;
    private TextView tvInquiryAttachFileName;
    private ImageView ivInquiryAttachImage;
    private LinearLayout llInquiryReply;
    private TextView tvInquiryReplyContent;
    private TextView tvInquiryReplyDate;
    private Spinner spInquiryReplyDegree;
    private TextView tvInquiryReplyDegreeRegister;
    private TextView tvInquiryAmendment;
    private TextView tvInquiryDelete;
    /**
     * Last loaded inquiry. It stays null until the detail request succeeds, and until then the
     * edit button does nothing.
     */
    private ResEbookMyQaList.Qa qa;
    private BroadcastReceiver inquiryRefreshReceiver = new
            BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getInquiryDetail();
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        // Registered on every view creation and unregistered in onDestroyView, so each register
        // has exactly one matching unregister.
        mContext.registerReceiver(inquiryRefreshReceiver, new
                IntentFilter(ACTION_INQUIRY_DETAIL_REFRESH));
        View root = inflater.inflate(R.layout.fragment_inquiry_detail,
                container,
                false);

        tvPrev = (TextView) root.findViewById(R.id.tv_prev);
        tvPrev.setOnClickListener(this);
        tvTitleName = (TextView) root.findViewById(R.id.tv_title_name);
        tvTitleName.setText(R.string.title_inquiry_detail);
        tvInquiryTitle = (TextView) root.findViewById(R.id
                .tv_inquiry_title);
        tvInquiryDate = (TextView) root.findViewById(R.id.tv_inquiry_date);
        tvInquiryContent = (TextView) root.findViewById(R.id
                .tv_inquiry_content);
        llInquiryAttach = (LinearLayout) root.findViewById(R.id
                .ll_inquiry_attach);
        tvInquiryAttachFileName = (TextView) root.findViewById(R.id
                .tv_inquiry_attach_file_name);
        ivInquiryAttachImage = (ImageView) root.findViewById(R.id
                .iv_inquiry_attach_image);
        llInquiryReply = (LinearLayout) root.findViewById(R.id
                .ll_inquiry_reply);
        tvInquiryReplyContent = (TextView) root.findViewById(R.id
                .tv_inquiry_reply_content);
        tvInquiryReplyDate = (TextView) root.findViewById(R.id
                .tv_inquiry_reply_date);
        spInquiryReplyDegree = (Spinner) root.findViewById(R.id
                .sp_inquiry_reply_degree);
        spInquiryReplyDegree.setOnItemSelectedListener(this);
        tvInquiryReplyDegreeRegister = (TextView) root.findViewById(R.id
                .tv_inquiry_reply_degree_register);
        tvInquiryReplyDegreeRegister.setOnClickListener(this);
        tvInquiryAmendment = (TextView) root.findViewById(R.id
                .tv_inquiry_amendment);
        tvInquiryAmendment.setOnClickListener(this);
        tvInquiryDelete = (TextView) root.findViewById(R.id.tv_inquiry_delete);
        tvInquiryDelete.setOnClickListener(this);

        // getArguments must not be null here; if the key is missing, Bundle.getInt returns 0 and
        // that number is requested.
        qaNo = getArguments().getInt(KEY_BUNDLE_QA_DETAIL_NO);


        getInquiryDetail();


        return root;
    }

    /**
     * Requests the detail for qaNo. The JSON is parsed into Qa and handled in the GETMYQADETAIL
     * branch of connectionSuccess. Called at view creation and on every refresh broadcast.
     */
    private void getInquiryDetail() {
        JHHttpConnection conn = new JHHttpConnection();
        HashMap<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("apl_no", qaNo + "");
        conn.setContentType("application/x-www-form-urlencoded");
        conn.addHeader("Authorization", String.format("Bearer %s",
                Yes24PrefrenceManager.getInstance(mContext).getString
                        ("KEY_EBOOK_AUTH_TOKEN")));
        conn.post(mContext,
                this,
                "https://api.ebookstore.example/digital/user/GetMyQaDetail",
                keyValue,
                "IDENTIFIER_USER_GETMYQADETAIL",
                new GSONDataSet(ResEbookMyQaList
                        .Qa.class), false

        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_prev:
                popBackStack();
                break;
            case R.id.tv_inquiry_amendment:
                if (qa != null) {
                    Intent intent = new Intent(mContext,
                            InquiryModifyActivity.class);
                    // The whole loaded qa object, including the APL_NO set after loading, is
                    // handed to the edit screen.
                    intent.putExtra("BUNDLE_KEY_INQUIRY_DATA", qa);
                    startActivity(intent);
                }
                break;
            case R.id.tv_inquiry_delete:

                // Sends the delete request immediately on tap, with no confirmation. The result is
                // handled in the DELETEMYQA branch.
                JHHttpConnection conn = new JHHttpConnection();
                HashMap<String, String> keyValue = new HashMap<String, String>();
                keyValue.put("aplNo", qaNo + "");
                conn.setContentType("application/x-www-form-urlencoded");
                conn.addHeader("Authorization", String.format("Bearer %s",
                        Yes24PrefrenceManager.getInstance(mContext).getString
                                ("KEY_EBOOK_AUTH_TOKEN")));
                conn.post(mContext,
                        this,
                        "https://api.ebookstore.example/digital/user/DeleteMyQa",
                        keyValue,
                        "IDENTIFIER_USER_DELETEMYQA",
                        new GSONDataSet(ResEbook
                                .class), false

                );
                break;
            case R.id.tv_inquiry_reply_degree_register:
                // Maps the spinner position to the rating value at the same index of
                // inquiry_reply_degree_value; -1 is returned when that index holds no value.
                TypedArray degreeValueTypedArray = getResources()
                        .obtainTypedArray(R.array.inquiry_reply_degree_value);
                int value = degreeValueTypedArray.getInt(spInquiryReplyDegree
                        .getSelectedItemPosition(), -1);
                // The rating is sent only when a real value was found for the selected position.
                if (value != -1) {
                    JHHttpConnection con = new JHHttpConnection();
                    HashMap<String, String> keys = new HashMap<String, String>();
                    keys.put("aplNo", qaNo + "");
                    keys.put("rplDeg", value + "");
                    con.setContentType("application/x-www-form-urlencoded");
                    con.addHeader("Authorization", String.format("Bearer %s",
                            Yes24PrefrenceManager.getInstance(mContext)
                                    .getString
                                            ("KEY_EBOOK_AUTH_TOKEN")));
                    con.post(mContext,
                            this,
                            "https://api.ebookstore.example/digital/user/UpdateMyQaVote",
                            keys,
                            "IDENTIFIER_USER_UPDATEMYQAVOTE",
                            new GSONDataSet(ResEbook
                                    .class), false

                    );
                }

                break;

        }
    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet dataset, String
            identifier) {
        if ("IDENTIFIER_USER_GETMYQADETAIL".equals(identifier)) {
            // The cast relies on the detail request having been posted with a GSONDataSet for Qa.
            qa = (ResEbookMyQaList.Qa)
                    ((GSONDataSet) dataset).getData();
            if (qa != null && qa.success) {
                // Stores the requested number on the loaded object so that code later reading qa,
                // such as the edit screen, has it.
                qa.APL_NO = qaNo;
                tvInquiryTitle.setText(qa.APL_TTL);
                tvInquiryDate.setText(qa.getInquiryDate());
                // Shows only the text before a line of eight asterisks; for example
                // "question\n********\nextra" shows "question". Text with no such line is shown
                // whole.
                tvInquiryContent.setText(qa.APL_DESC.split("\n\\*{8}\n")[0]);
                // Any APL_PROC other than "04" shows the edit button and hides the answer section.
                // Only "04" hides editing and shows the answer with its rating spinner.
                if (!qa.APL_PROC.equals("04")) {
                    tvInquiryAmendment.setVisibility(View.VISIBLE);
                    llInquiryReply.setVisibility(View.GONE);
                } else {
                    tvInquiryAmendment.setVisibility(View.GONE);
                    llInquiryReply.setVisibility(View.VISIBLE);
                    // The answer title and body are shown on two lines.
                    tvInquiryReplyContent.setText(String.format("%s\n%s", qa
                            .MNG_TTL, qa.MNG_DESC));
                    tvInquiryReplyDate.setText(qa.getReplyDate());

                    int[] replyDegreesValue = getResources()
                            .getIntArray(R.array.inquiry_reply_degree_value);
                    // Selects the spinner entry whose configured value equals RPL_DEG. It falls
                    // back to position 0 when nothing matches, and if values repeat the last
                    // matching index wins.
                    int selection = 0;
                    for (int i = 0; i < replyDegreesValue.length; i++) {
                        int replyDegreeValue = replyDegreesValue[i];
                        if (qa.RPL_DEG == replyDegreeValue) {
                            selection = i;
                        }
                    }
                    spInquiryReplyDegree.setSelection(selection);
                }
                // The attachment row appears whenever a file name is present. The image preview is
                // fetched only when the MIME type guessed from the extension contains "image":
                // "a.jpg" gives "image/jpeg" and is previewed, while "a.pdf" shows the name only.
                // An unknown extension gives null and no preview.
                if (!TextUtils.isEmpty(qa.FILE_NM)) {
                    llInquiryAttach.setVisibility(View.VISIBLE);
                    tvInquiryAttachFileName.setText(qa.FILE_NM);
                    String guessContentType = URLConnection
                            .guessContentTypeFromName(qa.FILE_NM);
                    if (guessContentType != null && guessContentType.contains("image")) {
                        ivInquiryAttachImage.setVisibility(View.VISIBLE);
                        getattachFile(qa.FILE_NM);
                    }
                }
            }
        } else if ("IDENTIFIER_USER_GETFILE".equals(identifier)) {
            ivInquiryAttachImage.setImageBitmap(((BitmapDataSet)
                    dataset).bitmap);
            // A bitmap result is not a GSONDataSet, so skip the response check below
            return;
        } else if ("IDENTIFIER_USER_UPDATEMYQAVOTE".equals
                (identifier)) {
            ResEbook ebookInfo = (ResEbook) ((GSONDataSet) dataset).getData();
            // Only the success toast is shown here; a failure message comes from the shared
            // ResEbook check below.
            if (ebookInfo != null && ebookInfo.success) {
                Toast.makeText(mContext,R.string
                        .msg_inquiry_reply_register,Toast.LENGTH_SHORT).show();
            }
        } else if ("IDENTIFIER_USER_DELETEMYQA".equals(identifier)) {
            ResEbook ebookInfo = (ResEbook) ((GSONDataSet) dataset).getData();
            if (ebookInfo != null && ebookInfo.success) {
                Toast.makeText(mContext,R.string.msg_inquiry_delete,Toast
                        .LENGTH_SHORT).show();
                // Tells the list screen to reload before this screen is popped, so the deleted
                // entry disappears.
                mContext.sendBroadcast(new Intent("ACTION_INQUIRY_LIST_REFRESH"));
                popBackStack();

            }
        }

        // Runs for every response reaching this point whose data is a ResEbook; null data fails
        // instanceof and is skipped. It shows the server message on failure and saves the new
        // token when modifyToken is set, so later requests use it as the bearer.
        if (((GSONDataSet) dataset).getData() instanceof ResEbook) {
            ResEbook ebookInfo = (ResEbook) ((GSONDataSet) dataset).getData();
            if (!ebookInfo.success) {
                Toast.makeText(mContext, ebookInfo.message, Toast
                        .LENGTH_SHORT).show();
            }
            if (ebookInfo.modifyToken) {
                //토큰갱신이 필요한 경우
                Yes24PrefrenceManager.getInstance(mContext).setString
                        ("KEY_EBOOK_AUTH_TOKEN", ebookInfo.Token);
            }
        }

    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, String
            identifier) {
        // Failures from every request end up here and are shown as a raw code-and-message toast,
        // whichever identifier failed.
        Toast.makeText(mContext, String.format("errorCode = %s, " +
                        "errorMessage = %s", errorCode,
                errorMessage),
                Toast
                        .LENGTH_SHORT).show();
    }

    @Override
    public void connectionProgress(int nowSize, int totalSize) {

    }

    @Override
    public void onDestroyView() {
        // Uses the same mContext that registered the receiver, which keeps the unregister paired
        // with the register in onCreateView.
        mContext.unregisterReceiver(inquiryRefreshReceiver);
        super.onDestroyView();
    }

    /**
     * Requests the attachment by file name. BitmapDataSet decodes the response, and the GETFILE
     * branch of connectionSuccess sets it on the image view.
     */
    private void getattachFile(String fileNm) {
        JHHttpConnection conn = new JHHttpConnection();
        HashMap<String, String> keyValue = new HashMap<String, String>();
        keyValue.put("fileNm", fileNm);
        conn.setContentType("application/x-www-form-urlencoded");
        conn.addHeader("Authorization", String.format("Bearer %s",
                Yes24PrefrenceManager.getInstance(mContext).getString
                        ("KEY_EBOOK_AUTH_TOKEN")));
        conn.post(mContext,
                this,
                "https://api.ebookstore.example/digital/user/GetFile",
                keyValue,
                "IDENTIFIER_USER_GETFILE",
                new BitmapDataSet(), false

        );

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int
            position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
