/*
 * Reads the Base64-encoded query values of the launch URI into a Bundle, runs KephInit with that
 * Bundle, and then decides from the stored logon data whether to log in, register for push, or go
 * straight to the requested book. Control moves through chained callbacks: init success leads to
 * doDownload, or to doLogin, then resigterGCM, optionally addPushKey, and finally doDownload. The
 * bundle is the shared state, and each step reads lib_id, user_id, user_pw or ebook_id from it.
 * The end of the chain opens SlideFrameActivity and finishes this activity.
 */
package com.pelbenex.epub;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import dorlato.util.Base64;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.provider.KephDatabaseAdapter;
import com.soltetor.viewer.provider.item.BookItem;
import com.soltetor.viewer.service.GCMService;
import com.soltetor.viewer.service.KephBookDownloader;
import com.soltetor.viewer.service.KephInit;
import com.soltetor.viewer.task.AddPushAsyncTask;
import com.soltetor.viewer.task.LoginTask;
import com.soltetor.viewer.task.TaskListener;
import com.soltetor.viewer.view.BookView;

import java.util.ArrayList;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.BFARelease;
import kr.co.beltevan.android.view.dialog.BFAAlert;
import kr.co.pelbenex.ebook.drm.file.FileManager;
import kr.co.pelbenex.ebook.service.InitService;
import kr.co.pelbenex.ebook.service.auth.IN3Auth;
import kr.co.pelbenex.ebook.service.book.IN3Book;

public class WebActivity extends FragmentActivity {

    /**
     * Key/value pairs decoded from the launch URI, written by parseUri and read by the later
     * steps.
     */
    private Bundle bundle;
    private TextView message;

    private BookItem bookItem;
    private KephInit kephInit;

    /**
     * Bound to the thread that constructs the activity, so runnables posted here run on that
     * thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //앱 Log
        BFARelease.isLogEnabled = false;

        //태블릿 여부
        if (BFADevice.isTablet(getApplicationContext()) == false) {
            // Phones are locked to portrait, while tablets keep the default rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_keph);
        message = (TextView) findViewById(R.id.message);

        FileManager.initKephDirectory(getApplicationContext());

        // parseUri must run before initKeph, because KephInit is handed the bundle and its success
        // callback reads credentials from it.
        parseUri();
        initKeph();
    }

    //get bundle from the launch uri (base64 encoded values)
    private void parseUri() {
        bundle = new Bundle();
        // Removes either scheme prefix, so "<scheme>://?user_id=X&lib_id=Y" becomes
        // "?user_id=X&lib_id=Y". This assumes the intent carries data.
        String param = getIntent().getData().toString().replace("yes24lib-newpad://", "")
                .replace("yes24lib-newphone://", "");
        if (!TextUtils.isEmpty(param)) {
            // replaceFirst takes the regex ".?", which matches and removes the leading '?'
            // character.
            if (param.charAt(0) == '?')
                param = param.replaceFirst(".?", "");

            String[] params = param.split("&");
            if (params != null && params.length > 0) {
                for (String str : params) {
                    if (TextUtils.isEmpty(str))
                        continue;
                    int index = str.indexOf("=");
                    // Skips pieces with no '=' or with nothing after it, such as "ebook_id" or
                    // "ebook_id=".
                    if (index < 0 || index + 1 >= str.length())
                        continue;
                    String key = str.substring(0, index);
                    // Splits at the first '=', so Base64 padding like "...==" stays in the value.
                    byte[] valueBytes = Base64.decode(str.substring(index + 1));
                    // If decoding yields null, the raw text is stored instead. Decoded bytes use
                    // the platform default charset.
                    String value = valueBytes != null ? new String(valueBytes) : str.substring(index + 1);
                    bundle.putString(key, value);
                }
            }
        }
    }

    //Soltetor init web
    private void initKeph() {
        kephInit = new KephInit(getApplicationContext(), new InitService.InitServiceCallback() {

            public void success() {
                Log.d(getClass().getName(), "SoltetorInitService Success");
                String user_id = bundle.getString("user_id");
                String user_pwd = bundle.getString("user_pw");
                String lib_id = bundle.getString("lib_id");
                boolean isCurrentUser = false;
                // Fast path: the account already logged on matches lib_id, user_id and password
                // exactly, so no login is needed.
                if (Keph.sharedKeph().getLogonInfo() != null &&
                        Keph.sharedKeph().getLogonInfo().lib_id.equals(lib_id) &&
                        Keph.sharedKeph().getLogonInfo().user_id.equals(user_id) &&
                        Keph.sharedKeph().getLogonInfo().user_passwd.equals(user_pwd)) {
                    isCurrentUser = true;
                }

                if (isCurrentUser) {
                    doDownload();
                } else {
                    // Searches the saved logons, and the first full match goes to the download and
                    // returns.
                    ArrayList<KephLogon> userList =
                            Keph.sharedKeph().getLogonManage().getLogonList(getApplicationContext());
                    boolean isLogon = false;
                    for (KephLogon user : userList) {
                        if (user.lib_id.equals(lib_id) &&
                                user.user_id.equals(user_id) &&
                                user.user_passwd.equals(user_pwd)) {
                            isLogon = true;
                            doDownload();
                            return;
                        }
                    }
                    // With no saved match, a login is tried only if all three credentials are
                    // present. Otherwise the main screen opens without a book.
                    if (!TextUtils.isEmpty(lib_id) && !TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(user_pwd)
                            && !isLogon) {
                        doLogin();
                        return;
                    }
                    Intent intent = new Intent(WebActivity.this, SlideFrameActivity.class);
                    startActivity(intent);
                    WebActivity.this.finish();
                    return;
                }
            }

            public void progress(int state, Integer progress) {
                Log.d(getClass().getName(), "SoltetorInitService Progress state[" + state + "]");
            }

            public void state(final String text) {
                // Posted through handler so the TextView change runs on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        message.setText(text);
                    }
                });
            }

            public void error(int state, String message) {
                Log.d(getClass().getName(), "SoltetorInitService Error message[" + message + "]");

                // Only state 1 shows a dialog, and other states are only logged. NEGATIVE
                // (labelled retry) restarts the same KephInit, and the listener takes no action
                // for POSITIVE.
                if (state == 1) {
                    BFAAlert alert = BFAAlert.alert(getApplicationContext(),
                            getString(R.string.main_network_failed));
                    alert.setPositive(getString(R.string.main_exit));
                    alert.setNegative(getString(R.string.main_retry));
                    alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
                        public void onClick(BFAAlert.ButtonType buttonType) {
                            if (buttonType == BFAAlert.ButtonType.NEGATIVE) {
                                kephInit.start();
                            }
                        }
                    });
                    alert.show();
                }
            }

        }, bundle);
        // Results arrive through the callback above: success, progress, state or error.
        kephInit.start();
    }

    //do login
    private void doLogin() {
        // The fourth argument is the string "true". onPostExecute continues to GCM registration
        // without inspecting the IN3Auth result.
        new LoginTask(getApplicationContext(), new LoginTask.LoginCallback() {
            public void onProgressUpdate(Integer... values) {
            }

            public void onPreExecute() {
                message.setText(R.string.view_do_login);
            }

            public void onPostExecute(IN3Auth result) {
                resigterGCM();
            }

        }).execute(bundle.getString("lib_id"), bundle.getString("user_id"), bundle.getString("user_pw"), String.valueOf(true));
    }

    //do gcm
    private void resigterGCM() {
        GCMService gcm = GCMService.getInstance(getApplicationContext());
        gcm.setTaskListener(new TaskListener() {
            public void onTaskStart() {
            }

            public void onTaskProgress(Integer... values) {
            }

            public void onTaskComplete(int requestId, IN3Book result, String... data) {
                // A non-empty first data value routes through addPushKey, while an empty or null
                // one goes straight to doDownload.
                if (data != null && data[0] != null && data[0].length() > 0) {
                    addPushKey();
                } else {
                    doDownload();
                }
            }

        });
        gcm.register();
    }

    //do push
    private void addPushKey() {
        new AddPushAsyncTask(getApplicationContext(), new TaskListener() {
            public void onTaskStart() {
            }

            public void onTaskProgress(Integer... values) {
            }

            public void onTaskComplete(int requestId, IN3Book result, String... data) {
                // The download proceeds whatever the push task returned.
                doDownload();
            }

        }).execute(bundle.getString("lib_id"), bundle.getString("user_id"));
    }

    //do download
    private void doDownload() {
        // Looks up the book by the lib_id, user_id and ebook_id decoded from the URI.
        bookItem = KephDatabaseAdapter.getInstance(getApplicationContext()).getBookWithEbookId(
                bundle.getString("lib_id"),
                bundle.getString("user_id"), bundle.getString("ebook_id"));

        if (bookItem != null && bookItem.isPossibleBookDownload()) {
            // The item and listener are set and the download started only when the downloader
            // reports isStartBookDownload. This activity is left in onStarted, with
            // "Keph:Key:WebIsDown" set to true.
            if (KephBookDownloader.getInstance(getApplicationContext()).isStartBookDownload()) {
                KephBookDownloader.getInstance(getApplicationContext()).setBookItem(bookItem)
                        .setBookViewDownloadListener(new BookView.BookViewDownloadListener() {
                            @Override
                            public void onStarted() {
                                Intent intent = new Intent(WebActivity.this, SlideFrameActivity.class);
                                intent.putExtra("Keph:Key:WebIsDown", true);
                                startActivity(intent);
                                WebActivity.this.finish();
                            }

                            @Override
                            public void onProgressUpdated(int progress) {
                            }

                            @Override
                            public void onCompleted(boolean isEvupShow, BookItem bookItem) {
                            }

                        });
                KephBookDownloader.getInstance(getApplicationContext()).startBookDownload();
            }
        } else if (bookItem != null && !bookItem.isPossibleBookDownload()) {
            // The book exists but cannot be downloaded, so it is handed over whole as the
            // "Keph:Key:Web" extra.
            Intent intent = new Intent(WebActivity.this, SlideFrameActivity.class);
            intent.putExtra("Keph:Key:Web", bookItem);
            startActivity(intent);
            WebActivity.this.finish();
        } else {
            // No matching book: SlideFrameActivity opens with no extras.
            Intent intent = new Intent(WebActivity.this, SlideFrameActivity.class);
            startActivity(intent);
            WebActivity.this.finish();
        }
    }
}
