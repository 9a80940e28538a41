/*
 * Maps request failures to numeric codes and drives a full-screen error layout found by fixed ids
 * inside a given view. Layout, title and button are held weakly, so the helper does not keep them
 * alive. showError fills the texts, wires the button to a listener and shows the layout; hideError
 * hides it and unwires the button.
 */
package pl.velvolin.logic;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

import pl.velvolin.R;
import pl.velvolin.interfaces.FullScreenErrorActionListener;

import retrofit.converter.ConversionException;

public class ErrorHelper {

	
	public static final int ERROR_OK = 0;
	public static final int ERROR_UNKNOWN_HOST = 1;
	public static final int ERROR_INVALID_JSON = 2;
	public static final int ERROR_API_ERROR = 3;
	public static final int ERROR_PROTOCOL = 4;
	public static final int ERROR_UNKNOWN = 5;
	
	private WeakReference<View> mFullSrceenError;
	private WeakReference<TextView> mMessage;
	private WeakReference<Button> mActionButton;
	
	private FullScreenErrorActionListener mErrorListener;
	/**
	 * Only the exception's own type is checked. An unknown host gives 1, a conversion or JSON
	 * parse failure gives 2, and anything else, null included, gives ERROR_OK.
	 */
	public static int getStandardErrorCode(Throwable e) {
		if (e instanceof UnknownHostException) {
			return ErrorHelper.ERROR_UNKNOWN_HOST;
		} else if (e instanceof ConversionException || e instanceof JsonParseException) {
			return ErrorHelper.ERROR_INVALID_JSON;
		} 
		return ErrorHelper.ERROR_OK;
	}
	
	public ErrorHelper(View v) {
		mFullSrceenError = new WeakReference<View>(v.findViewById(R.id.errorLayout));
		mMessage = new WeakReference<TextView>((TextView) v.findViewById(R.id.errorTitle));
		mActionButton = new WeakReference<Button>((Button) v.findViewById(R.id.errorButton));
	}
	
	public ErrorHelper(View v, FullScreenErrorActionListener defaultErrorListener) {
		this(v);
		mErrorListener = defaultErrorListener;
	}
	
	private void setErrorUi(String message,String button) {
		mMessage.get().setText(message);
		mActionButton.get().setText(button);
	}
	
	public void showError(String message,String button) {
		showError(message, button, mErrorListener);
	}
	
	/**
	 * If a view was not found or has been collected, get() returns null and the
	 * NullPointerException is caught and printed, so the error may be shown only in part or not at
	 * all.
	 */
	public void showError(String message,String button,final FullScreenErrorActionListener adhocListener) {
		try {
			setErrorUi(message, button);
			mActionButton.get().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (adhocListener != null) {
						adhocListener.onActionButtonClick();
					}
				}
			});
			mFullSrceenError.get().setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * No NullPointerException is caught here, so the views must still exist.
	 */
	public void hideError() {
		mFullSrceenError.get().setVisibility(View.GONE);
		mActionButton.get().setOnClickListener(null);
	}
}
