package com.fenvidex.codeword;

import android.content.Context;

public class RequestManager {
	private c0.o_2 requestQueue;
	  private static RequestManager instance;
	  /**
	   * Only the Context passed on the first getInstance call is kept.
	   */
	  private static Context appContext;

	  private RequestManager(Context context) {
		RequestManager.appContext = context;

	    requestQueue = getRequestQueue();
	  }

	  public static synchronized RequestManager getInstance(Context context) {
	    if (null == instance)
	      instance = new RequestManager(context);
	    return instance;
	  }

	  public c0.o_2 getRequestQueue() {
	    if (requestQueue == null) {
	      requestQueue = d0.n_2.a(appContext.getApplicationContext());
	      d0.d_2 cache = new d0.d_2(appContext.getApplicationContext().getCacheDir(), 1000);
	      d0.b_2 network = new d0.b_2(new d0.h_2());
	      requestQueue = new c0.o_2(cache, network);
	      requestQueue.g();
	    }
	    return requestQueue;
	  }

	  public <T> void addToRequestQueue(c0.n_2<T> req) {
	    // The throw and catch only print a stack trace when z() is null. The request is still
	    // queued.
	    if (req.z() == null) {
          try {
			throw new RuntimeException("FOOO");
		} catch (Exception e) {
			e.printStackTrace();
		}
        }
	    getRequestQueue().a(req);
	  }
}
