/*
 * Bridge between Java and the JavaScript of a loaded EPUB page. Java reaches the page by loading
 * javascript: URLs that inject stylesheets and scripts or call procCmd and hittest. The page
 * answers through IN3_JavascriptCallback, whose JSON goes to the listener, and
 * IN3_HittestCallback, which fills in the pending hit-test result. IN3_Hittest and
 * IN3_HittestCallback share mHittestResult as both the data and the wait/notify monitor, so a
 * callback is only valid after a hit test has started. setWebView installs the lazily built
 * clients: the WebViewClient injects styles and in3.init.js after each page load, and the
 * WebChromeClient relays console output and fullscreen video to the listener.
 */
package kr.co.pelbenex.ebook.engine.epub30;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import kr.co.pelbenex.utils.IN3Log;

import org.json.JSONException;
import org.json.JSONObject;

class IncubeWebViewInterface {
	private static final String TAG = "JSBridge";

	/**
	 * Set by the chrome client when a page enters fullscreen video; the frame also serves as the
	 * flag that a fullscreen view is showing.
	 */
	protected SurfaceView mVideoSurfaceView = null;
	protected FrameLayout mVideoFrameLayout = null;
	protected IncubeWebViewClient mWebViewClient = null;
	protected IncubeWebChromeClient mWebChromeClient = null;
	protected IIncubeWebViewInterfaceListener mWebViewInterfaceListener = null;
	protected WebView mWebView = null;
	/**
	 * Chooses between the fixed-layout and reflowable stylesheet; it only takes effect when
	 * getWebViewClient first builds the client.
	 */
	protected boolean mIsFixedLayout = false;

	protected static void addCSSLink(WebView webView, String cssURL) {

		String strJS = new String(
				"var headID = document.getElementsByTagName('head')[0];" +
						"  var cssNode = document.createElement('link'); " +
						"cssNode.type = 'text/css'; " +
						"cssNode.rel = 'stylesheet'; " +
						"cssNode.href = '" + cssURL + "'; " +
						"headID.appendChild(cssNode);");

		// Wrapping the code in a function keeps its var declarations local and makes the URL
		// evaluate to undefined, so loading it runs the code without replacing the current
		// document.
		strJS = "javascript:(function() { " + strJS + "} )()";


		webView.loadUrl(strJS);
	}

	/**
	 * The listener must be set first; these forwarders do not check it for null.
	 */
	public void onShowFullscreenVideo(View video) {
		mWebViewInterfaceListener.onShowFullScreenVideo(video);
	}

	public void onHideFullscreenVideo() {
		mWebViewInterfaceListener.onHideFullScreenVideo();
	}

    /**
     * Tells the WebView to leave fullscreen through the stored callback, then notifies the
     * listener directly.
     */
    public void hideFullscreenVideo() {
    	mWebChromeClient.hideCustomView();
    	mWebViewInterfaceListener.onHideFullScreenVideo();
    }

	protected static void addJavascript(WebView webView, String jsPath) {
		String strJS = new String("var head = document.getElementsByTagName('head')[0];" +
				"var newjs = document.createElement('script'); " +
				"newjs.src='" + jsPath + "'; " +
				"newjs.type='text/javascript'; " +
				"head.appendChild(newjs); ");

		strJS = "javascript:(function() { " + strJS + "} )()";

		webView.loadUrl(strJS);
	}

	/**
	 * Runs the given statements as they are in the current page, wrapped the same way as
	 * addCSSLink.
	 */
	protected static void addExtraCSSAndJS(WebView webView, String strJS) {
		strJS = "javascript:(function() { " + strJS + "} )()";

		webView.loadUrl(strJS);
	}

	/**
	 * Builds statements without running them. varName is used five times as the JS variable, so
	 * "newCSS" gives "var newCSS = document.createElement('link'); newCSS.type = ...". Names must
	 * differ when several commands share one function body.
	 */
	protected static String makeAddCSSLinkCommand(String cssURL, String varName) {
		String strFormat = "var %s = document.createElement('link'); " +
				"%s.type = 'text/css'; " +
				"%s.rel = 'stylesheet'; " +
				"%s.href = '" + cssURL + "'; " +
				"document.getElementsByTagName('head')[0].appendChild(%s);";

		return String.format(strFormat, varName, varName, varName, varName, varName);
	}

	/**
	 * The values are inserted as raw JS expressions, so string values must carry their own quotes:
	 * passing "'a.js'" yields var g_in3_jquery_lib_src = 'a.js';.
	 */
	protected static String makeGlobalVariablesCommand(String varName1, String varName2) {
		String strFormat = "var g_in3_jquery_lib_src = %s;" +
				"var g_in3_js_api_lib_src = %s;";

		return String.format(strFormat, varName1, varName2);
	}

	/**
	 * Same pattern as makeAddCSSLinkCommand, with varName used four times to build and append a
	 * script element.
	 */
	protected static String makeAddJavascriptCommand(String jsPath,String varName) {
		String strFormat = "var %s = document.createElement('script'); " +
				"%s.src='" + jsPath + "'; " +
				"%s.type='text/javascript'; " +
				"document.getElementsByTagName('head')[0].appendChild(%s); ";

		return String.format(strFormat, varName, varName, varName, varName);
	}

	public IncubeWebViewInterface() {
		super();
		mIsFixedLayout = false;
	}

	public IncubeWebViewInterface(boolean isFixedLayout) {
		super();
		mIsFixedLayout = isFixedLayout;
	}

	/**
	 * Keeps the view for IN3_JavascriptCallback to pass on, and installs the clients; they are
	 * created once, so a second call reuses the same instances.
	 */
	public void setWebView(WebView webView) {
		mWebView = webView;
		webView.setWebViewClient(getWebViewClient());
		webView.setWebChromeClient(getWebChromeClient());
	}

	public void setIIncubeWebViewInterfaceListener(IIncubeWebViewInterfaceListener listener) {
		mWebViewInterfaceListener = listener;
	}

	/**
	 * onCallbackCommand receives replies whose RESULT_CODE is 0, and onCallbackError receives
	 * every other code together with ERROR_MSG.
	 */
	public interface IIncubeWebViewInterfaceListener {
		public void onCallbackCommand(WebView webView, String cmdType, String cmdCode, JSONObject cmdParam);
		public void onCallbackError(WebView webView, String cmdType, String cmdCode, JSONObject cmdParam, int errCode, String errMsg);
		public void onShowFullScreenVideo(View video);
		public void onHideFullScreenVideo();
	}

	class IncubeWebViewClient extends WebViewClient {
		/**
		 * Copy of the layout flag taken at construction; later changes to the outer field do not
		 * reach it.
		 */
		boolean mIsFixedLayout;
		public IncubeWebViewClient(boolean isFixed) {
			super();
			mIsFixedLayout = isFixed;
		}

		public void onLoadResource(WebView view, String url) {

			super.onLoadResource(view, url);
		}

		/**
		 * Only the exact URL "tttt" is blocked; any other URL, links included, loads inside this
		 * WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equals("tttt"))
				return true;
			else
				return false;
		}

		public void onPageFinished(WebView view, String url) {
			// about:blank gets no injection. Every other finished page gets the stylesheet link
			// and in3.init.js.
			if (!url.equals("about:blank")) {
				String strCSS;
				if (mIsFixedLayout)
					strCSS =  makeAddCSSLinkCommand("file:///android_asset/in3_web_lib/IN3_EPUB_FIXEDLAYOUT_STYLES.css", "newCSS");
				else
					strCSS = makeAddCSSLinkCommand("file:///android_asset/in3_web_lib/IN3_EPUB_REFLOWABLE_STYLES.css", "newCSS");

				String strIN3JS = makeAddJavascriptCommand("file:///android_asset/in3_web_lib/in3.init.js", "in3Node");

				// Both command strings run in one function body, which is why their variable names
				// ("newCSS", "in3Node") must differ.
				String strExtraCSSAndJS = strCSS+strIN3JS;
				addExtraCSSAndJS(view, strExtraCSSAndJS);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			IN3Log.e(TAG, "ErrorCode:" + errorCode + ", Desc: " + description + ", FailingUrl:" + failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            super.onUnhandledKeyEvent(view, event);
        }

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
        }
	}

    public WebViewClient getWebViewClient() {
        if (mWebViewClient == null) {
            mWebViewClient = new IncubeWebViewClient(this.mIsFixedLayout);
        }

        return mWebViewClient;
    }

    public WebChromeClient getWebChromeClient() {
        if (mWebChromeClient == null) {
            mWebChromeClient = new IncubeWebChromeClient(this);
        }

        return mWebChromeClient;
    }

    public void executeScript(String strJS, WebView webView) {
        strJS = "javascript:(function() { " + strJS + "} )()";
        webView.loadUrl(strJS);
    }

    /**
     * Remembers the fullscreen callback so hideCustomView can later end fullscreen from the app
     * side.
     */
    class IncubeWebChromeClient extends WebChromeClient {
        private IncubeWebViewInterface mWebViewInterface = null;
        private CustomViewCallback mCustomViewCallback = null;

        public IncubeWebChromeClient(IncubeWebViewInterface wvInterface) {
            mWebViewInterface = wvInterface;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            IN3Log.i(TAG, consoleMessage.message() + " [" + consoleMessage.sourceId() + ":"+consoleMessage.lineNumber()+"]");
            // Returning true marks the message as handled by this client.
            return true;
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            IN3Log.i(TAG, message + " [" + sourceID + ":" + lineNumber + "]");
        }

        public void onSelectionStart(WebView view) { }
        public void onSelectionDone(WebView view) { }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A FrameLayout whose focused child is a SurfaceView hands over that surface; any other
            // frame (the fullscreen view of newer WebViews) is shown whole.
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                if (frame.getFocusedChild() instanceof SurfaceView) {
                    mCustomViewCallback = callback;
                    mVideoFrameLayout = frame;
                    mVideoSurfaceView = (SurfaceView) frame.getFocusedChild();
                    // A View can have only one parent, so the surface is detached from the
                    // WebView's frame before the listener places it in its own layout.
                    frame.removeView(mVideoSurfaceView);
                    mWebViewInterface.onShowFullscreenVideo(mVideoSurfaceView);
                } else {
                    // No SurfaceView child: the whole frame is handed over. Views that are not a
                    // FrameLayout are neither stored nor forwarded.
                    mCustomViewCallback = callback;
                    mVideoFrameLayout = frame;
                    mWebViewInterface.onShowFullscreenVideo(frame);
                }
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Notifies only when a show was recorded. Clearing the frame keeps a repeated hide
            // from notifying twice; the surface and callback stay stored.
            if (mVideoFrameLayout != null) {
                mWebViewInterface.onHideFullscreenVideo();
                mVideoFrameLayout = null;
            }
        }

        public void hideCustomView() {
            // onCustomViewHidden makes the WebView end fullscreen. The listener is told
            // separately, in hideFullscreenVideo.
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
        }
    }

    /**
     * Expects {"SOURCE":..,"CMD_TYPE":..,"CMD_CODE":..,"PARAM":{..}}. A missing key or malformed
     * JSON throws JSONException, which is printed, and the message is dropped.
     */
    public void IN3_JavascriptCallback(String jsonStrCmd) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStrCmd);
            String strSource = (String)jsonObject.get("SOURCE");
            String strCmdType = (String)jsonObject.get("CMD_TYPE");
            String strCmdCode = (String)jsonObject.get("CMD_CODE");

            JSONObject jsonCmdParam = jsonObject.getJSONObject("PARAM");

            // Only "#SEND_ENGINE#" messages reach the listener, and only when one is set.
            // "#RECV_APP#" and any other source are ignored.
            if (CALLBACK_HEADER.equals(strSource)) {
                if (mWebViewInterfaceListener != null) {
                    int nResultCode = jsonCmdParam.getInt(JSON_KEY_RESULT_CODE);
			    	// For example, PARAM {"RESULT_CODE":0} goes to onCallbackCommand.
			    	// {"RESULT_CODE":3} must also carry ERROR_MSG, or getString throws and the
			    	// message is dropped.
			    	if (nResultCode == 0) {
						mWebViewInterfaceListener.onCallbackCommand(mWebView, strCmdType, strCmdCode, jsonCmdParam);
			    	} else {
						String strErrorMsg = jsonCmdParam.getString(JSON_KEY_ERROR_MSG);
						mWebViewInterfaceListener.onCallbackError(mWebView, strCmdType, strCmdCode, jsonCmdParam, nResultCode, strErrorMsg);
					}
				}
			} else if (CALL_APP_HEADER.equals(strSource)) {
			    // You should implement.
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the page's procCmd with the viewer command type. A null argument escapes to null, and
	 * String.format writes it as the text 'null'.
	 */
	public static void IN3_CallJavascriptCommand(String strCmdCode, String strCmdParam, WebView webview) {
		// Parameters go inside single quotes, so backslashes and quotes in them are escaped first.
		String strFunctionCall = String.format("javascript:procCmd('%s', '%s', '%s');", CMD_TYPE_VIEWER, escapeForJsString(strCmdCode), escapeForJsString(strCmdParam));
		webview.loadUrl(strFunctionCall);
	}

	/**
	 * Backslashes are doubled before quotes are escaped: a'b\c becomes a'b\\c, then a\'b\\c. In
	 * the reverse order the backslash added before the quote would itself be doubled, and the
	 * quote would end the JS string.
	 */
	private static String escapeForJsString(String str) {
		if (str == null)
			return null;
		return str.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Result object of the latest hit test. It is filled by IN3_HittestCallback and also serves as
	 * the monitor for wait and notify.
	 */
	private IncubeEPubEngine.WebViewHittestResult mHittestResult = null;

	/**
	 * The synchronized method allows one hit test at a time per interface. Returns null for a null
	 * argument, on timeout or on interrupt, and must not run on the thread that delivers
	 * IN3_HittestCallback, or every wait ends at the timeout.
	 */
	public synchronized IncubeEPubEngine.WebViewHittestResult IN3_Hittest(int x, int y, IncubeEPubEngine.WebViewHittestResult hittestResult, WebView webview) {
		if (hittestResult != null) {
			mHittestResult = hittestResult;

			synchronized (mHittestResult) {
				String strFunctionCall = String.format("javascript:hittest('%d', '%d');", x, y);
				webview.loadUrl(strFunctionCall);

				long waitTimeMs = System.currentTimeMillis() + 1000;// 1 sec
				try {
					// wait for IN3_HittestCallback to deliver the result for this position
					while (true) {
						// Only a result carrying the requested coordinates counts, so an answer to
						// another point keeps the loop waiting.
						if (mHittestResult.getPosX() == x && mHittestResult.getPosY() == y) {
							return mHittestResult;
						} else {
							// wait releases the lock on mHittestResult so the callback can enter
							// its synchronized block. Each wait lasts at most 100 ms, so the
							// one-second deadline allows about ten checks.
							mHittestResult.wait(100);
						}
						if (System.currentTimeMillis() > waitTimeMs)
							break;
					}
				} catch (InterruptedException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Must come after IN3_Hittest has set mHittestResult; before that, synchronizing on null
	 * throws. Coordinates that are not integers throw NumberFormatException before anything is
	 * stored.
	 */
	public void IN3_HittestCallback(String strPosX, String strPosY, boolean scroll, boolean link, boolean onclick, boolean multimedia, boolean jquery , String linkURL) {
		IN3Log.i(TAG, "IN3_HittestCallback: " + "POS: (" + strPosX + ", " + strPosY + "), "
			+ "Scroll: " + Boolean.toString(scroll) + ", "
			+ "Link: " + Boolean.toString(link)+ ", "
			+ "OnClick: " + Boolean.toString(onclick) + ", "
			+ "Multimedia: " + Boolean.toString(multimedia)+ ", "
			+ "jQuery events: " + Boolean.toString(jquery));
		int nPosX = Integer.parseInt(strPosX);
		int nPosY = Integer.parseInt(strPosY);

		synchronized(mHittestResult) {
			mHittestResult.setResult(nPosX, nPosY, scroll, link, onclick, multimedia, jquery,  linkURL);
			IN3Log.e("HITTEST",  "2 " + mHittestResult);
			// Wakes the waiting IN3_Hittest at once instead of letting it sleep out its 100 ms
			// wait.
			mHittestResult.notify();
		}
	}

	/**
	 * Keys of the JSON messages that the page sends to IN3_JavascriptCallback.
	 */
	private static final String JSON_KEY_SOURCE = "SOURCE";
	private static final String JSON_KEY_CMD_TYPE = "CMD_TYPE";
	private static final String JSON_KEY_CMD_CODE = "CMD_CODE";
	private static final String JSON_KEY_PARAM = "PARAM";
	private static final String JSON_KEY_RESULT_CODE = "RESULT_CODE";
	private static final String JSON_KEY_ERROR_MSG = "ERROR_MSG";

	private static final String CMD_TYPE_ENGINE = "CMD_ENGINE";
	/**
	 * Passed as the first argument of every procCmd call.
	 */
	private static final String CMD_TYPE_VIEWER = "CMD_VIEWER";

	/**
	 * Values of SOURCE that tell the two kinds of page messages apart.
	 */
	private static final String CALLBACK_HEADER = "#SEND_ENGINE#";
	private static final String CALL_APP_HEADER = "#RECV_APP#";
}
