/*
 * Keeps one process-wide Volley request queue, built lazily with a disk cache in the app's cache
 * directory and a HurlStack network, and started as soon as it is built. Callers reach it through
 * getInstance and submit requests with addToRequestQueue.
 */
package com.fenvidex.codeword;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class RequestManager {
	private RequestQueue requestQueue;
	  private static RequestManager instance;
	  private static Context appContext;

	  private RequestManager(Context context) {
		// appContext must be set before getRequestQueue runs, since building the cache reads it.
		RequestManager.appContext = context;

	    requestQueue = getRequestQueue();
	  }

	  public static synchronized RequestManager getInstance(Context context) {
	    // Only the first caller's context is kept; later contexts are ignored.
	    if (null == instance)
	      instance = new RequestManager(context);
	    return instance;
	  }

	  public RequestQueue getRequestQueue() {
	    if (requestQueue == null) {
	      DiskBasedCache cache = new DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1000);
	      BasicNetwork network = new BasicNetwork(new HurlStack());
	      requestQueue = new RequestQueue(cache, network);
	      requestQueue.start();
	    }
	    return requestQueue;
	  }

	  public <T> void addToRequestQueue(Request<T> req) {
	    // The throw and catch only print a stack trace when getTag() is null. The request is still
	    // queued.
	    if (req.getTag() == null) {
          try {
			throw new RuntimeException("FOOO");
		} catch (Exception e) {
			e.printStackTrace();
		}
        }
	    getRequestQueue().add(req);
	  }
}
