/*
 * Keeps process-wide reader state in one lazily created instance: the app and UI contexts, a UI
 * handler, the list of open PDF documents and an optional JavaScript service. start must run
 * before runOnUIThread, since the handler is only set there, and end clears the contexts and stops
 * and joins the script service. Warnings, errors and fatal reports (the byte-array overloads are
 * annotated to keep their names) go to a registered listener if there is one. Otherwise, when the
 * log level allows, they are shown on screen if a UI context is set, or logged if not.
 */
package udk.android.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;

import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.jni.NativeLibraryService;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormService;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.StateObject;
import udk.android.util.ThreadUtil;
import udk.android.widget.Alerter;

@KeepName
public class ReaderAppContext
{

	private static ReaderAppContext instance;

	private boolean started;
	private Handler uiHandler;
	private Context context;
	/**
	 * Set by start when the given context is an Activity, or by setUIContext; while it is null,
	 * reports are logged instead of shown.
	 */
	Context uiContext; 

	/**
	 * Holds at most three messages of the current batch, while errMsgCount counts every report in
	 * it and errAlertThread is non-null while a batch is waiting to be shown.
	 */
	private List<String> errMsgBuffer = new ArrayList<String>();
	private Thread errAlertThread;
	private int errMsgCount = 0;

	private List<PDF> opened = new ArrayList<PDF>(); 

	private PDFErrorLisener pdfErrorListener;

	private JavaScriptService jss;
	
	private ReaderAppContext()
	{
	}

	/**
	 * Batches reports: the first report starts a thread and later ones only join the buffer until
	 * that thread shows them together. For example, five reports within the delay show three
	 * messages plus "and 2 more exceptions".
	 */
	private void alertError(final Context context, final String errMsg)
	{
		synchronized (errMsgBuffer)
		{
			errMsgCount++;
			if (errMsgBuffer.size() < 3)
			{
				errMsgBuffer.add(errMsg);
			}

			if (errAlertThread == null)
			{
				final ReaderAppContext app = this;

				errAlertThread = new Thread()
				{
					@Override
					public final void run()
					{
						// The delay lets reports that arrive close together join one notice
						// instead of each raising its own.
						ThreadUtil.sleepQuietly(500);
						synchronized (app.errMsgBuffer)
						{
							String finalString = null;
							if (errMsgBuffer.size() > 0)
							{
								finalString = errMsgBuffer.get(0);
							}
							if (errMsgBuffer.size() > 1)
							{
								for (int n = 1; n < errMsgBuffer.size(); n++)
								{
									finalString += "<br><br>" + errMsgBuffer.get(n);
								}
							}
							if (errMsgBuffer.size() < errMsgCount)
							{
								finalString += "<br><br>and <font color='yellow'>" + (errMsgCount - errMsgBuffer.size()) + "</font> more exceptions";
							}

							if (AssignChecker.isAssigned(finalString))
							{
								Alerter.shortNotice(context, Html.fromHtml(finalString));
							}

							// Resetting under the same lock means the next report starts a fresh
							// batch and thread.
							errMsgCount = 0;
							errMsgBuffer.clear();
							errAlertThread = null;
						}
					}
				};
				errAlertThread.start();
			}
		}
	}

	@KeepName
	public static ReaderAppContext getInstance()
	{
		// The second null check inside the lock keeps two threads from each creating an instance.
		if (instance == null)
			synchronized (ReaderAppContext.class)
			{
				if (instance == null)
				{
					instance = new ReaderAppContext();
				}
			}

		return instance;
	}

	/**
	 * The closed event is dispatched while the document is still in the list, before it is
	 * removed.
	 */
	public void documentClose(final PDF pdf)
	{
		if (jss != null)
		{
			jss.dispatchEventDocumentClosed(pdf);
		}

		synchronized (opened)
		{
			opened.remove(pdf);
		}
	}

	/**
	 * The document is added before the opened event is dispatched, so handlers can already find
	 * it.
	 */
	public void documentOpen(final PDF pdf)
	{
		synchronized (opened)
		{
			opened.add(pdf);
		}

		if (jss != null)
		{
			jss.dispatchEventDocumentOpened(pdf);
		}
	}

	public synchronized void end()
	{
		if (started)
		{
			started = false;
			uiHandler = null;
			context = null;
			uiContext = null;

			if (jss != null)
			{
				jss.dispatchEventAppDestroyed();

				jss.requestEnd();
				try
				{
					jss.join();
				}
				catch (Exception ignored)
				{
					LogUtil.e(ignored);
				}
				jss = null;
			}
		}
	}

	/**
	 * Matches on the uid captured at open time; a null uid or no match returns null.
	 */
	public PDF getActiveDoc(final String expectedUid)
	{
		if (AssignChecker.isAssigned(opened))
		{
			for (final PDF p : opened)
			{
				if (expectedUid != null && expectedUid.equals(p.getUnsafeUidForOpenTime()))
					return p;
			}
		}

		return null;
	}

	public List<PDF> getActiveDocs()
	{
		// Returns the live list itself, which open and close change under its own lock.
		return opened;
	}

	public Context getContext()
	{
		return context;
	}

	public FormService getFormService(final PDF pdf)
	{
		return pdf.getFormService();
	}

	public JavaScriptService getJavaScriptService()
	{
		return jss;
	}

	public Context getUIContext()
	{
		return uiContext;
	}

	/**
	 * Builds HTML line breaks and colour because alertError renders the text with Html.fromHtml.
	 */
	@KeepName
	public void reportError(final String category, final int code, final String message)
	{
		if (pdfErrorListener != null)
		{
			pdfErrorListener.onError(category, code, message);
		}
		else if (LibConfiguration.USER_LOG_LEVEL <= LibConfiguration.USER_LOG_LEVEL_ERROR)
		{
			final StringBuffer sb = new StringBuffer();
			sb.append("Problem is reported on this PDF - Error<br><br>");
			sb.append("Category : " + category + "<br>");
			sb.append("Position : " + code + "<br>");
			sb.append("Message : <font color='yellow'>" + message + "</font>");
			if (uiContext == null)
			{
				LogUtil.e(new Exception(sb.toString()));
			}
			else
				alertError(uiContext, sb.toString());
		}
	}

	@KeepName
	public void reportError(final String category, final int code, final byte[] message)
	{
		// Decodes the bytes with the platform default charset.
		reportError(category, code, new String(message));
	}

	/**
	 * Unlike warnings and errors, a fatal report is shown as a plain-text dialog, so it uses
	 * newlines instead of HTML.
	 */
	@KeepName
	public void reportFatal(final String category, final int code, final String message)
	{
		if (pdfErrorListener != null)
		{
			pdfErrorListener.onFatal(category, code, message);
		}
		else if (LibConfiguration.USER_LOG_LEVEL <= LibConfiguration.USER_LOG_LEVEL_FATAL)
		{
			final StringBuffer sb = new StringBuffer();
			sb.append("Problem is reported on this PDF - Fatal\n\n");
			sb.append("Category : " + category + "\n");
			sb.append("Position : " + code + "\n");
			sb.append("Message : " + message);

			if (uiContext == null)
			{
				LogUtil.e(new Exception(sb.toString()));
			}
			else
			{
				// Set from the dialog's OK or cancel callback on the UI thread and polled by the
				// calling thread below.
				final StateObject<Boolean> okClickedFlag = new StateObject<Boolean>(false);
				ThreadUtil.checkAndRunOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Alerter.shortNotice(uiContext, sb.toString());

						new AlertDialog.Builder(uiContext).setMessage(sb.toString()).setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								okClickedFlag.value = true;
							}
						}).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								okClickedFlag.value = true;
							}
						}).show();
					}
				});

				// a caller off the UI thread waits until the dialog is dismissed
				if (!ThreadUtil.isUiThread())
				{
					while (!okClickedFlag.value)
						ThreadUtil.sleepQuietly(100);
				}
			}
		}
	}

	@KeepName
	public void reportFatal(final String category, final int code, final byte[] message)
	{
		reportFatal(category, code, new String(message));
	}

	@KeepName
	public void reportWarning(final String category, final int code, final String message)
	{
		if (pdfErrorListener != null)
		{
			pdfErrorListener.onWarning(category, code, message);
		}
		else if (LibConfiguration.USER_LOG_LEVEL <= LibConfiguration.USER_LOG_LEVEL_WARN)
		{
			final StringBuffer sb = new StringBuffer();
			sb.append("Problem is reported on this PDF - Warning<br><br>");
			sb.append("Category : " + category + "<br>");
			sb.append("Position : " + code + "<br>");
			sb.append("Message : <font color='yellow'>" + message + "</font>");

			if (uiContext == null)
			{
				LogUtil.e(new Exception(sb.toString()));
			}
			else
				alertError(uiContext, sb.toString());
		}
	}

	@KeepName
	public void reportWarning(final String category, final int code, final byte[] message)
	{
		reportWarning(category, code, new String(message));
	}

	/**
	 * Throws NullPointerException if start has not been called or end has cleared the handler.
	 */
	public void runOnUIThread(final Runnable runnable)
	{
		uiHandler.post(runnable);
	}

	public void setPdfErrorListener(final PDFErrorLisener pdfErrorListener)
	{
		this.pdfErrorListener = pdfErrorListener;
	}

	public synchronized void setUIContext(final Context uiContext)
	{
		this.uiContext = uiContext;
	}

	/**
	 * Context and handler are replaced on every call, but the script service is created only on
	 * the first start after construction or end. It needs JavaScript enabled in the configuration
	 * and the native script library to initialise.
	 */
	public synchronized void start(final Context context, final Handler uiHandler)
	{
		this.context = context;
		if (context instanceof Activity)
			this.uiContext = context;

		this.uiHandler = uiHandler;
		if (!started)
		{
			started = true;

			if (LibConfiguration.USE_JAVASCRIPT && jss == null)
			{
				if (NativeLibraryService.initEzpdfJs())
				{
					jss = new JavaScriptService(this);
					jss.start();
					jss.dispatchEventAppInited();
				}
			}
		}
	}

	/**
	 * Once a listener is set, every report goes to it and none is shown or logged here.
	 */
	public interface PDFErrorLisener
	{
		void onError(String category, int code, String message);

		void onFatal(String category, int code, String message);

		void onWarning(String category, int code, String message);
	}
}
