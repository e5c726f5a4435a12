/*
 * Runs the login screen for one library, chosen by the lib_id intent extra. It reads the library
 * name from the cached library list and the saved logon row. Tapping the button or the keyboard's
 * Done action checks the id and password and starts a LoginTask. A successful login goes on to
 * push registration, then AddPushAsyncTask, and then returns RESULT_OK. One ProgressDialog stays
 * open across that whole chain until the last step or a failed login closes it, while a WebView
 * shows the library's notice page, which a connection callback can replace with HTML notice text.
 */
package com.soltetor.viewer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephApplication;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.database.KephLogonDBAdapter;
import com.soltetor.viewer.service.GCMService;
import com.soltetor.viewer.task.AddPushAsyncTask;
import com.soltetor.viewer.task.LoginTask;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.view.IHeader;

import java.util.HashMap;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.service.auth.IN3Auth;
import kr.co.pelbenex.ebook.service.book.IN3Book;

/**
 * 
 * Login 화면
 * 
 *
 */
public class LoginFragmentActivity extends BaseFragmentActivity implements JHHttpConnection.IConnListener {

    private TextView login_button;
    private EditText login_id;
    private EditText login_passwd;
    private ToggleButton login_direct;
    /**
     * Shared by the login and push callbacks: it is opened before login and is closed and nulled
     * either on a failed login or after the push key is stored.
     */
    private ProgressDialog progress;
    /**
     * Library id from the launching intent, passed to the login task, the notice URL and the
     * push-key task.
     */
    private String lib_id;
    /**
     * Filled from a successful login result and sent with lib_id when the push key is added, so it
     * must be set before addPushKey runs.
     */
    private String unique_id;
    private Context mContext;
    private KephLogon logoData;
    private WebView wvNoticeMessage;
    /**
     * Tag matched in connectionSuccess to tell a notice-message response apart from other
     * connection results.
     */
    private final static String IDENTIFIER_GET_LIBRARY_NOTICE_MESSAGE = "IDENTIFIER_GET_LIBRARY_NOTICE_MESSAGE";

    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {

            case EditorInfo.IME_ACTION_DONE:
                doLogin(lib_id);
                break;
            default:
                break;
            }
            // Returning false does not consume the action, so the default editor handling still
            // follows after login starts.
            return false;
        }
    };

    private View.OnClickListener loginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doLogin(lib_id);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        mContext = this;
        lib_id = getIntent().getStringExtra("lib_id");
        // Row for this library from the cached list; its lib_name fills the title label below.
        HashMap<String, String> library = Keph.sharedKeph().getCachedIN3Library(mContext).getFindByLibraryId(lib_id);

        // Set layout & actionbar home button
        ((IHeader) getSupportActionBar().getCustomView()).setTitle(getString(R.string.desc_login));

        // 아래 패키지에서는 go back 버튼 감춤.
        if (getPackageName().equals("com.quavolio.library.dgb") 
                || getPackageName().equals("com.quavolio.library.kbinsure")) {
            ((IHeader) getSupportActionBar().getCustomView()).getHomeView().setVisibility(View.GONE);
        }

        login_id = (EditText) findViewById(R.id.login_id);
        login_passwd = (EditText) findViewById(R.id.login_passwd);
        login_direct = (ToggleButton) findViewById(R.id.login_direct);
        login_button = (TextView) findViewById(R.id.login_button);
        wvNoticeMessage = (WebView) findViewById(R.id.wv_notice_message);
        
        ((TextView) findViewById(R.id.tvLibName)).setText(library.get("lib_name"));

        // The database is opened only long enough to read this library's logon record.
        KephLogonDBAdapter klDB = new KephLogonDBAdapter(this);
        klDB.open();
        logoData = klDB.select(lib_id);
        klDB.close();

        if ((logoData != null) && (logoData.logon_seq > 0)) {
            login_direct.setChecked(true);
        } else {
            login_direct.setChecked(false);
        }
        login_direct.setChecked(true);
        login_button.setOnClickListener(loginClick);
        login_id.setOnEditorActionListener(onEditorActionListener);
        login_passwd.setOnEditorActionListener(onEditorActionListener);
        
        // The transparent background lets the notice page sit over the layout; the URL string is
        // formatted with lib_id.
        wvNoticeMessage.setBackgroundColor(Color.TRANSPARENT);
        wvNoticeMessage
                .loadUrl(String.format(getString(R.string.login_notice_url), lib_id));

        wvNoticeMessage.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link tapped in the notice page opens outside the app through ACTION_VIEW,
                // and returning true stops the WebView from loading it itself.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Below Ice Cream Sandwich the application is told of stop and start by hand, paired with
        // the same check in onStart.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            KephApplication application = (KephApplication) getApplication();
            application.onActivityStopped(this);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            KephApplication application = (KephApplication) getApplication();
            application.onActivityStarted(this);
        }
    }

    @Override
    public void backClicked() {
        hideSoftInputFromWindow();
        finish();
    }

    /**
     * Builds the launch intent; onCreate reads the same lib_id extra back.
     */
    public static Intent newInstance(Activity activity, String lib_id) {
        Intent intent = new Intent(activity, LoginFragmentActivity.class);
        intent.putExtra("lib_id", lib_id);

        return intent;
    }

    /**
     * Ends the login flow with RESULT_OK so the calling screen can tell that login succeeded.
     */
    public void setActivityResult() {
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Empty fields are checked first, after trimming, so " abc " is sent as "abc" and a password
     * of only spaces counts as empty; the network is checked next, before anything is sent.
     */
    public void doLogin(String lib_id) {
        String user_id = login_id.getText().toString().trim();
        String user_passwd = login_passwd.getText().toString().trim();

        if (TextUtils.isEmpty(user_id)) {
            BFAAlert.alert(mContext, getString(R.string.app_nofity), getString(R.string.message_login_id_empty))
                    .show();
        } else if (TextUtils.isEmpty(user_passwd)) {
            BFAAlert.alert(mContext, getString(R.string.app_nofity), getString(R.string.message_login_passwd_empty))
                    .show();
        } else {
            hideSoftInputFromWindow();

            BFADevice device = new BFADevice(mContext);
            if (device.isNetworkAlived()) {
                // Callbacks run in order: onPreExecute shows the progress dialog, then
                // onPostExecute either moves on to push registration with the dialog still open,
                // or closes the dialog and shows the server's message.
                LoginTask task = new LoginTask(mContext, new LoginTask.LoginCallback() {

                    @Override
                    public void onProgressUpdate(Integer... values) {
                    }

                    @Override
                    public void onPreExecute() {
                        progress = ProgressDialog.show(mContext, getString(R.string.view_do_login),
                                getString(R.string.message_loading_default));
                    }

                    @Override
                    public void onPostExecute(IN3Auth result) {
                        if (result.getCode() == IN3Auth.LOGIN_OK) {

                            // unique_id has to be stored before resigterGCM, because addPushKey
                            // sends it at the end of the chain.
                            unique_id = result.getUniqueId();
                            resigterGCM();

                        } else {
                            // 에러 발생시에도 프로그레스가 표시되어 있으면 닫아 줌.
                            if (progress != null) {
                                if (progress.isShowing()) {
                                    progress.dismiss();
                                    progress = null;
                                }
                            }

                            BFAAlert.alert(mContext, getString(R.string.message_logon_title_fail), result.getMessage())
                                    .show();
                        }
                    }
                });

                // Task arguments are lib_id, user id, password and the toggle state as the string
                // "true" or "false".
                task.execute(lib_id, user_id, user_passwd, String.valueOf(login_direct.isChecked()));
            } else {
                BFAAlert.alert(mContext, getString(R.string.app_nofity),
                        getString(R.string.message_network_login_fail)).show();
            }
        }
    }

    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for both fields because either one may hold focus.
        imm.hideSoftInputFromWindow(login_id.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(login_passwd.getWindowToken(), 0);
    }

    /**
     * Second step after login: registers with the push service and, once its listener reports
     * completion, moves on to addPushKey.
     */
    public void resigterGCM() {
        GCMService gcm = GCMService.getInstance(getApplicationContext());
        gcm.setTaskListener(new TaskListener() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskProgress(Integer... values) {
            }

            @Override
            public void onTaskComplete(int type, IN3Book result, String... params) {
                addPushKey();
            }

        });
        // The listener is attached first so it is in place when register reports back.
        gcm.register();
    }

    @SuppressLint("NewApi")
    private void addPushKey() {

        AddPushAsyncTask pushAsyncTask = new AddPushAsyncTask(getApplicationContext(), new TaskListener() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskProgress(Integer... values) {
            }

            @Override
            public void onTaskComplete(int type, IN3Book result, String... params) {
                if (progress != null) {
                    if (progress.isShowing()) {
                        progress.dismiss();
                        progress = null;
                    }
                }
                setActivityResult();
            }
        });

        // Older versions use plain execute because executeOnExecutor needs Honeycomb; the
        // SuppressLint annotation covers that call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // execute can run only on single thread model max on honeycomb and
            // above
            pushAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lib_id, unique_id);
        } else {
            pushAsyncTask.execute(lib_id, unique_id);
        }
    }
    
    @Override
    public void connectionProgress(int now, int total) {
    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
        
        // Only notice-message responses are handled, and their data is cast to a
        // ResLibraryNoticeMessage held in a CremaDataSet.
        if (IDENTIFIER_GET_LIBRARY_NOTICE_MESSAGE.equals(identifier)) {
            ResLibraryNoticeMessage res = (ResLibraryNoticeMessage) ((CremaDataSet) result).getData();

            // A missing or empty message leaves the notice page loaded in onCreate in place.
            if ((res != null) && (!TextUtils.isEmpty(res.notice_message))) {
                wvNoticeMessage.loadData(res.notice_message, "text/html", "utf-8");
            }
        }
    }

    /**
     * Connection failures are ignored, so a failed notice fetch leaves the URL page showing.
     */
    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
    }
}
