package com.fenvidex.codeword;

import android.content.Context;
import android.os.AsyncTask;

public class RequestTask extends AsyncTask<Object, Void, RequestManager> {

	@Override
	public RequestManager doInBackground(Object... params) {
		RequestManager manager = RequestManager.getInstance((Context)(params[0]));
		manager.addToRequestQueue((d0.m_2)params[1]);
		
		return manager;
	}
}
