/*
 * AsyncTask with no parameters, progress or result, whose background step returns null.
 */
package com.ixdevia.iwan2.common.os;

import android.os.AsyncTask;

public class VoidAsyncTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
