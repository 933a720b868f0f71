/*
 * Reports one song play to the server: doInBackground takes song id, IMSI, IMEI and phone number
 * as four String params in that order, then maps the reply's return code to SUCCESS or FAIL.
 */
package com.drabedex.android.character.task;

import android.content.Context;

import com.welravia.android.api.PhpClient;
import com.drabedex.android.character.request.PlayRequest;
import com.drabedex.android.character.response.PlayResponse;

/**
 * 记录播放情况Task
 */
public class PlayRecordTask extends AbsCommonTask {

	public PlayRecordTask(AsyncUpdate asyncUpdate, Context mContext,
			int asyncUpdateType) {
		super(asyncUpdate, mContext, asyncUpdateType);
	}

	@Override
	protected Integer doInBackground(Object... params) {
		String songId = (String) params[0];
		String imsi = (String) params[1];
		String imei = (String) params[2];
		String phoneNum = (String) params[3];
		PlayRequest prq = new PlayRequest();
		try {
			prq.setSongId(songId);
			prq.setImsi(imsi);
			prq.setImei(imei);
			prq.setPhoneNum(phoneNum);
			prq.setProName("示例三字经");
			// Replaces the inherited client with one built for this endpoint, so this task
			// instance uses the new client from here on.
			client = new PhpClient("http://api.example/", "YOUR_APP_KEY",
					"YOUR_APP_SECRET", mContext);
			PlayResponse response = client.execute(prq);

			// Success means the return code string equals "1"; a null code throws and, like any
			// exception here, becomes FAIL without logging.
			if (response != null
					&& response.getReturnCode().equals(AsyncUpdate.SUCCESS + "")) {
				return AsyncUpdate.SUCCESS;
			} else {
				return AsyncUpdate.FAIL;
			}
		} catch (Exception e) {
			return AsyncUpdate.FAIL;
		}

	}

}
