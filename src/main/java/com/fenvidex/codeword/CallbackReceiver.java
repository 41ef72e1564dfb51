/*
 * A ResultReceiver that forwards each received result code and bundle to a listener set through
 * setListener; results that arrive while no listener is set are dropped. The handler given to the
 * constructor decides which thread runs the callback.
 */
package com.fenvidex.codeword;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

    public class CallbackReceiver extends ResultReceiver {
        private ResultListener listener;

        public CallbackReceiver(Handler handler) {
            super(handler);
        }

        public void setListener(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (listener != null) {
                listener.onResult(resultCode, resultData);
            }
        }

        public interface ResultListener {
            public void onResult(int resultCode, Bundle resultData);
        }
    }
