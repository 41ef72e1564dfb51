/*
 * Application subclass adding nothing beyond the platform's default start-up.
 */
package com.fenvidex.codeword;

import android.app.Application;

public class CodewordApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
