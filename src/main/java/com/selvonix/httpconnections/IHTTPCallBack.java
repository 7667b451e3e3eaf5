/*
 * Lets WBSAsyncTask get a Context and hand back the response text.
 */
package com.selvonix.httpconnections;

import android.content.Context;

public interface IHTTPCallBack {

	public void result(String result, int resultCode);

	public Context getAppContext();

}
