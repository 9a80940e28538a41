/*
 * Gathers the command names used for page-side script calls as public string constants, each with
 * the same rxc prefix, and holds the JsCommandBuilder supplied at construction.
 */
package com.garsavio.android.webview;

public class CommandNames
{
	public static final String GET_ELEMENT_RECT = "rxcGetElementRect";
	public static final String GET_ELEMENT_INFO = "rxcGetElementInfo";
	public static final String SET_ELEMENT_ATTRIBUTE = "rxcSetElementAttribute";
	public static final String HIGHLIGHT_ELEMENT = "rxcHighlightElement";
	public static final String UNHIGHLIGHT_ALL = "rxcUnHighlightAll";
	public static final String GET_HTML = "rxcGetHtml";
	public static final String GET_INNER_HTML = "rxcGetInnerHtml";
	public static final String CALL = "rxcCall";
	public static final String CLICK = "rxcClick";
	public static final String GET_STYLE = "rxcGetStyle";
	public static final String SET_STYLE = "rxcSetStyle";
	public static final String SCROLL_INTO_VIEW = "rxcScrollElementIntoView";

	/**
	 * Stored exactly as passed to the constructor, with no null check, and reachable from other
	 * classes in this package.
	 */
	final JsCommandBuilder builder;

	public CommandNames(JsCommandBuilder builder)
	{

		this.builder = builder;
	}
}
