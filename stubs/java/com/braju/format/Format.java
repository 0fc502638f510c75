/* Stand-in for com.braju.format.Format (the hand-made printf library, not served by any registry): C-style sprintf handed on to java.util.Formatter, taking the C forms the JDK refuses ("%0.2f", "%ld", "%i", a number of the other kind). */
package com.braju.format;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Format {

	private static final Pattern SPEC = Pattern.compile("%([-#+ 0]*)(\\d+)?(\\.\\d+)?[hlL]*([a-zA-Z%])");

	public static String sprintf(String fmt, Parameters p) {
		StringBuilder out = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		Matcher m = SPEC.matcher(fmt);
		int at = 0, next = 0;
		while (m.find()) {
			out.append(fmt, at, m.start()).append('%');
			at = m.end();
			String flags = m.group(1), width = m.group(2), prec = m.group(3);
			char conv = m.group(4).charAt(0);
			if (conv == '%') {
				out.append('%');
				continue;
			}
			Object arg = next < p._args.size() ? p._args.get(next++) : null;
			if (width == null)
				flags = flags.replace("0", "").replace("-", "");
			switch (conv) {
			case 'i': case 'u': case 'd':
				conv = 'd';
				if (arg instanceof Double || arg instanceof Float)
					arg = Math.round(((Number) arg).doubleValue());
				else if (arg instanceof Character)
					arg = (int) (Character) arg;
				else if (!(arg instanceof Number))
					conv = 's';
				prec = null;
				break;
			case 'f': case 'e': case 'E': case 'g': case 'G':
				if (arg instanceof Number)
					arg = ((Number) arg).doubleValue();
				else
					conv = 's';
				break;
			case 'x': case 'X': case 'o':
				if (!(arg instanceof Number))
					conv = 's';
				break;
			case 'c':
				if (arg instanceof Number)
					arg = (char) ((Number) arg).intValue();
				break;
			default:
				conv = 's';
			}
			if (conv == 's' || conv == 'c')
				flags = flags.replace("0", "").replace("+", "").replace(" ", "").replace("#", "");
			if (conv == 'c')
				prec = null;
			out.append(flags).append(width == null ? "" : width).append(prec == null ? "" : prec).append(conv);
			args.add(arg);
		}
		out.append(fmt.substring(at));
		return String.format(Locale.US, out.toString(), args.toArray());
	}
}
