/*
 * Runs in the background to queue params[1], a StringRequest, on the shared RequestManager
 * obtained with the Context in params[0].
 */
package com.fenvidex.codeword;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.toolbox.StringRequest;

public class RequestTask extends AsyncTask<Object, Void, RequestManager> {

	@Override
	public RequestManager doInBackground(Object... params) {
		RequestManager manager = RequestManager.getInstance((Context)(params[0]));
		manager.addToRequestQueue((StringRequest)params[1]);
		
		return manager;
	}
}
