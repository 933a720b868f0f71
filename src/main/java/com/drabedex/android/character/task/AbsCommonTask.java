/*
 * Base for background tasks that call the backend. The constructor builds a PhpClient from the
 * client_url string resource, and subclasses supply doInBackground to use it. On the main thread,
 * onPreExecute can show a loading dialog, and onPostExecute closes it and passes the task's type
 * code and integer result to the AsyncUpdate callback.
 */
package com.drabedex.android.character.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.drabedex.android.character.R;
import com.welravia.android.api.PhpClient;

/**
 * 异步任务基类：结束时通过 AsyncUpdate 通知前台
 */
public abstract class AbsCommonTask extends AsyncTask<Object, Integer, Integer> {

	protected AsyncUpdate asyncUpdate;
	protected Context mContext;
	// 回调时带回的任务类型
	protected int asyncUpdateType;
	protected PhpClient client;

	private boolean showProgressDialog = false;
	private ProgressDialog progressDialog;

	public AbsCommonTask(AsyncUpdate asyncUpdate, Context mContext,
			int asyncUpdateType) {
		this.asyncUpdate = asyncUpdate;
		this.mContext = mContext;
		this.asyncUpdateType = asyncUpdateType;
		client = new PhpClient(mContext.getString(R.string.client_url),
				"YOUR_APP_KEY", "YOUR_APP_SECRET", mContext);
	}

	/**
	 * 为 true 时任务运行期间显示"加载中"对话框
	 */
	public void setShowProgressDialog(boolean showProgressDialog) {
		// Call this before execute(), because onPreExecute reads the flag only once, when the task
		// starts.
		this.showProgressDialog = showProgressDialog;
	}

	@Override
	protected void onPreExecute() {
		if (showProgressDialog) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.loading));
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The null check covers tasks that run without the dialog, and isShowing skips a dialog
		// the user already cancelled.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// 先类型后结果
		asyncUpdate.updateViews(asyncUpdateType, result);
	}

}
