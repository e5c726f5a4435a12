package udk.android.reader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormService;
import udk.android.util.LogUtil;

/**
 * Runs the form scripts of open documents on its own thread, one event at a time, while the
 * reader runs (LibConfiguration.USE_JAVASCRIPT). Calculation scripts of the simple form
 * AFSimple_Calculate("SUM" | "PRD" | "AVG" | "MIN" | "MAX", [field titles]) are worked out and
 * the result set into the target field; other scripts are left alone.
 */
public class JavaScriptService extends Thread {

	/**
	 * Group 1 is the operation name. Group 2 is the text between "[" or "new Array(" and the first
	 * "]" or ")", so a title holding either of those ends the list early.
	 */
	private static final Pattern SIMPLE_CALCULATE = Pattern.compile("AFSimple_Calculate\\s*\\(\\s*[\"'](\\w+)[\"']\\s*,\\s*(?:new Array\\s*\\(|\\[)([^\\])]*)[\\])]");

	/**
	 * Used only as an identity marker on the queue; it is never run.
	 */
	private static final Runnable END = new Runnable() {
		@Override
		public void run() {
		}
	};

	private ReaderAppContext appContext;
	private LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<Runnable>();
	/**
	 * Touched only inside queued events, so it is read and changed on this thread alone and needs
	 * no lock.
	 */
	private List<PDF> documents = new ArrayList<PDF>();

	public JavaScriptService(ReaderAppContext appContext) {
		super("JavaScriptService");
		this.appContext = appContext;
		// Being a daemon, the thread does not keep the process alive when requestEnd is never
		// called.
		setDaemon(true);
	}

	public ReaderAppContext getAppContext() {
		return appContext;
	}

	@Override
	public void run() {
		while (true) {
			Runnable event;
			try {
				event = events.take();
			} catch (InterruptedException e) {
				// An interrupt ends the thread at once, and any events still queued are dropped.
				return;
			}
			if (event == END) {
				return;
			}
			try {
				event.run();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	/** Asks the thread to stop after the events already queued. */
	public void requestEnd() {
		events.add(END);
	}

	public void dispatchEventAppInited() {
		events.add(new Runnable() {
			@Override
			public void run() {
				documents.clear();
			}
		});
	}

	public void dispatchEventAppDestroyed() {
		events.add(new Runnable() {
			@Override
			public void run() {
				documents.clear();
			}
		});
	}

	public void dispatchEventDocumentOpened(final PDF pdf) {
		events.add(new Runnable() {
			@Override
			public void run() {
				// Duplicates are skipped so a document is calculated once per event.
				if (!documents.contains(pdf)) {
					documents.add(pdf);
				}
			}
		});
	}

	public void dispatchEventDocumentClosed(final PDF pdf) {
		events.add(new Runnable() {
			@Override
			public void run() {
				documents.remove(pdf);
			}
		});
	}

	/** Works out the calculation script of the target field after the source field changed. */
	public void dispatchEventCalculate(final String sourceTitle, final String targetTitle, final String script) {
		events.add(new Runnable() {
			@Override
			public void run() {
				for (PDF pdf : documents) {
					FormService formService = pdf.getFormService();
					if (formService != null && formService.getField(targetTitle) != null) {
						String value = calculate(formService, script);
						// The field is written only when the value differs, so an unchanged result
						// leaves the field untouched.
						if (value != null && !value.equals(formService.getValue(targetTitle))) {
							formService.setValue(targetTitle, value);
						}
					}
				}
			}
		});
	}

	/** The result of a simple calculation script; <code>null</code> for any other script. */
	static String calculate(FormService formService, String script) {
		if (script == null) {
			return null;
		}
		Matcher m = SIMPLE_CALCULATE.matcher(script);
		if (!m.find()) {
			return null;
		}
		// Locale.US keeps upper-casing the same on every device locale, so "sum" always becomes
		// "SUM".
		String op = m.group(1).toUpperCase(Locale.US);
		List<Double> values = new ArrayList<Double>();
		for (String part : m.group(2).split(",")) {
			// Quotes are stripped from each end of a title, so "\"Qty\"" becomes Qty.
			String title = part.trim().replaceAll("^[\"']|[\"']$", "");
			if (title.length() == 0) {
				continue;
			}
			FormField field = formService.getField(title);
			// A missing field or an unparsable value counts as 0. Commas are dropped before
			// parsing, so "1,234.5" reads as 1234.5.
			double v = 0;
			if (field != null) {
				try {
					v = Double.parseDouble(field.getNullSafeValue().trim().replace(",", ""));
				} catch (NumberFormatException e) {
					v = 0;
				}
			}
			values.add(v);
		}
		// A list naming no titles gives an empty value rather than 0.
		if (values.isEmpty()) {
			return "";
		}
		// Any name other than PRD, MIN or MAX starts at 0 and is summed, so SUM, AVG and unknown
		// names all add up.
		double result = "PRD".equals(op) ? 1 : "MIN".equals(op) ? Double.MAX_VALUE : "MAX".equals(op) ? -Double.MAX_VALUE : 0;
		for (double v : values) {
			if ("PRD".equals(op)) {
				result *= v;
			} else if ("MIN".equals(op)) {
				result = Math.min(result, v);
			} else if ("MAX".equals(op)) {
				result = Math.max(result, v);
			} else {
				result += v;
			}
		}
		if ("AVG".equals(op)) {
			result /= values.size();
		}
		// A whole result has no decimal part, so 6.0 gives "6" while 2.5 stays "2.5".
		return result == Math.rint(result) ? String.valueOf((long) result) : String.valueOf(result);
	}
}
