/*
 * Only records that a request was made, by setting the shared flag.
 */
package pl.velvolin.helpers;

import android.content.Context;

public class Facebook {

	protected static boolean isRequested = false;

	public static void doRequest(Context activity){
		
		isRequested = true;
	}

}
