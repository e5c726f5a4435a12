package udk.android.reader.pdf.form.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes a formatter from a field's format script: AFNumber_Format, AFPercent_Format and
 * AFDate_FormatEx/AFDate_Format are understood; anything else gives <code>null</code> (no
 * formatting).
 */
public class FormatterFactory {

	private static final Pattern CALL = Pattern.compile("(AF\\w+)\\s*\\(([^)]*)\\)");

	private static final String[] DATE_FORMATS = { "m/d", "m/d/yy", "mm/dd/yy", "mm/yy", "d-mmm", "d-mmm-yy", "dd-mmm-yy", "yy-mm-dd", "mmm-yy", "mmmm-yy",
			"mmm d, yyyy", "mmmm d, yyyy", "m/d/yy h:MM tt", "m/d/yy HH:MM" };

	public static Formatter parse(String script) {
		if (script == null) {
			return null;
		}
		Matcher m = CALL.matcher(script);
		if (!m.find()) {
			return null;
		}
		String name = m.group(1);
		String[] args = m.group(2).split(",");
		for (int i = 0; i < args.length; i++) {
			args[i] = args[i].trim().replaceAll("^[\"']|[\"']$", "");
		}
		try {
			if ("AFNumber_Format".equals(name)) {
				return new NumberFormatter(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]),
						args.length > 4 ? args[4] : "", args.length > 5 && "true".equals(args[5]), false);
			} else if ("AFPercent_Format".equals(name)) {
				return new NumberFormatter(Integer.parseInt(args[0]), Integer.parseInt(args[1]), 0, "", false, true);
			} else if ("AFDate_FormatEx".equals(name)) {
				return new DateFormatter(args[0]);
			} else if ("AFDate_Format".equals(name)) {
				return new DateFormatter(DATE_FORMATS[Integer.parseInt(args[0])]);
			}
		} catch (RuntimeException e) {
			return null;
		}
		return null;
	}

	/** AFNumber_Format / AFPercent_Format. */
	static class NumberFormatter extends Formatter {

		private final int decimals;
		private final int sepStyle;
		private final int negStyle;
		private final String currency;
		private final boolean currencyPrepend;
		private final boolean percent;

		NumberFormatter(int decimals, int sepStyle, int negStyle, String currency, boolean currencyPrepend, boolean percent) {
			this.decimals = decimals;
			this.sepStyle = sepStyle;
			this.negStyle = negStyle;
			this.currency = currency;
			this.currencyPrepend = currencyPrepend;
			this.percent = percent;
		}

		private static Double parse(String value) {
			try {
				return Double.valueOf(value.trim().replace(",", ""));
			} catch (NumberFormatException e) {
				return null;
			}
		}

		@Override
		public String format(String value) {
			Double d = parse(value);
			if (d == null) {
				return value;
			}
			double v = percent ? d * 100 : d;
			boolean negative = v < 0;
			String digits = String.format(Locale.US, "%." + decimals + "f", Math.abs(v));
			String intPart = digits, fracPart = "";
			int dot = digits.indexOf('.');
			if (dot >= 0) {
				intPart = digits.substring(0, dot);
				fracPart = digits.substring(dot + 1);
			}
			String group = sepStyle == 0 ? "," : sepStyle == 2 ? "." : "";
			String decimal = sepStyle >= 2 ? "," : ".";
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < intPart.length(); i++) {
				if (i > 0 && (intPart.length() - i) % 3 == 0) {
					sb.append(group);
				}
				sb.append(intPart.charAt(i));
			}
			String text = sb + (fracPart.length() > 0 ? decimal + fracPart : "");
			if (percent) {
				text += "%";
			} else if (currency.length() > 0) {
				text = currencyPrepend ? currency + text : text + currency;
			}
			if (negative) {
				text = negStyle >= 2 ? "(" + text + ")" : negStyle == 1 ? text : "-" + text;
			}
			return text;
		}

		@Override
		public boolean useRedText() {
			return negStyle == 1 || negStyle == 3;
		}

		@Override
		public boolean isRedText(String value) {
			Double d = parse(value);
			return useRedText() && d != null && d < 0;
		}
	}

	/** AFDate_FormatEx: the value is read in common forms and shown in the script's form. */
	static class DateFormatter extends Formatter {

		private static final String[] READ = { "yyyy-MM-dd", "yyyy/MM/dd", "yyyyMMdd", "MM/dd/yyyy" };

		private final String pattern;

		DateFormatter(String acrobatPattern) {
			// Acrobat: m month, M minute, tt am/pm; Java: M month, m minute, a am/pm
			this.pattern = acrobatPattern.replace("m", "\u0001").replace("M", "m").replace("\u0001", "M").replace("tt", "a");
		}

		@Override
		public String format(String value) {
			for (String read : READ) {
				try {
					SimpleDateFormat in = new SimpleDateFormat(read, Locale.US);
					in.setLenient(false);
					Date date = in.parse(value.trim());
					return new SimpleDateFormat(pattern, Locale.US).format(date);
				} catch (Exception e) {
					// next form
				}
			}
			return value;
		}
	}
}
