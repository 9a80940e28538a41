package com.garsavio.android.webview;

public class JsCommandBuilder {
	private static final String JS_PREFIX = "javascript: ";
	private static final String RESULT_CALL_PREFIX = "window.garsavio.ReturnResult(";
	private static final String VOID_CALL_PREFIX = "window.garsavio.ReturnVoid(";
	private static final String CALL_SUFFIX = ");";

	StringBuilder script = new StringBuilder();
	/**
	 * Both are true for result and void calls; build reads them to add the +'' coercion and the
	 * closing bracket.
	 */
	boolean needsConcat = true;
	boolean needsClose = true;

	private JsCommandBuilder(boolean withJsPrefix, String statement) {
		needsConcat = false;
		needsClose = false;
		if (withJsPrefix) script.append(JS_PREFIX);
		script.append(statement);
	}
	private JsCommandBuilder(boolean withJsPrefix, String prefix, String statement) {
		needsConcat = true;
		needsClose = true;
		if (withJsPrefix) script.append(JS_PREFIX);
		script.append(prefix);
		script.append(statement);
	}

	public static JsCommandBuilder emptyResult() {
		return resultCall("");
	}

	public static JsCommandBuilder emptyVoid() {
		return voidCall("");
	}

	public static JsCommandBuilder emptyScript() {
		return rawScript("");
	}

	public static JsCommandBuilder resultCall(String statement){
		return new JsCommandBuilder(true, RESULT_CALL_PREFIX, statement);
	}

	public static JsCommandBuilder voidCall(String statement){
		return new JsCommandBuilder(true, VOID_CALL_PREFIX, statement);
	}

	public static JsCommandBuilder rawScript(String statement){
		return new JsCommandBuilder(true, statement);
	}

	public static String wrapFunction(String statement) {
		return "(function(){"+statement+"})";
	}

	public JsCommandBuilder callFunction(String name, Object... parameters)
	{
		script.append(name);
		script.append("(");
		for(int i =0; i<parameters.length; i++)
		{
			// Only String arguments are quoted and escaped; other objects go in through toString,
			// and a null argument throws NullPointerException.
			if (parameters[i] instanceof String)
			{
				script.append("'");
				script.append(escapeJsString(parameters[i].toString()));
				script.append("'");
			}
			else
			{
				script.append(parameters[i].toString());
			}

			if (i!=parameters.length-1)
				script.append(", ");
		}
		script.append(")");
		return this;
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++)
					sb.append('0');
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String build() {
		// Appends to a copy, so build can be called repeatedly and later appends still extend the
		// unclosed script.
		StringBuilder b = new StringBuilder(script);
		// Concatenating '' makes JavaScript pass a string, so a boolean true arrives as "true".
		if(needsConcat) b.append("+''");
		if(needsClose) b.append(CALL_SUFFIX);
		return b.toString();
	}

	public JsCommandBuilder appendRaw(String fragment) {
		script.append(fragment);
		return this;
	}

	public JsCommandBuilder appendSource(String fragment) {
		script.append(fragment);
		return this;
	}
}
