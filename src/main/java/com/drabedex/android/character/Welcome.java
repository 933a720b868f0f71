/*
 * Splash screen that decides at startup whether to offer an update. onCreate reads the installed
 * versionCode and starts CheckVersionTask with this activity as its AsyncUpdate, and updateViews
 * handles the CHECK_VERSION_TASK result. If the server version parsed from getSversion is greater
 * than the installed code, a dialog offers a download through UpdateSysTask. In every other case,
 * and when the dialog is declined, MainTest opens after a one-second delay and this activity
 * finishes.
 */
package com.drabedex.android.character;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.drabedex.android.character.domain.ClientVersion;
import com.drabedex.android.character.task.AsyncUpdate;
import com.drabedex.android.character.task.AsyncUpdateType;
import com.drabedex.android.character.task.CheckVersionTask;
import com.drabedex.android.character.task.UpdateSysTask;

/**
 * 欢迎界面
 * 
 */
public class Welcome extends AbsCommonActivity implements AsyncUpdate {
	private CheckVersionTask checkVersionTask;
	private ClientVersion version;
	/**
	 * Stays 0 if the package lookup fails, so any positive server version then counts as newer.
	 */
	private int versionCode = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		checkVersionTask();
	}

	/**
	 * 检查版本更新
	 * */
	private void checkVersionTask() {
		// Kept in a field because updateViews reads getClientVersion from it after a successful
		// check.
		checkVersionTask = new CheckVersionTask(this, this,
				AsyncUpdateType.CHECK_VERSION_TASK);
		checkVersionTask.execute();
	}

	/**
	 * Only CHECK_VERSION_TASK has a case. Every branch that does not show the update dialog
	 * schedules the same delayed jump to MainTest.
	 */
	public void updateViews(int asyncUpdateType, int result) {
		switch (asyncUpdateType) {
		case AsyncUpdateType.CHECK_VERSION_TASK:
			if (result == AsyncUpdate.SUCCESS) {
				version = checkVersionTask.getClientVersion();
				if (version != null) {
					if (version.getSversion() != null) {
						// sversion must be a decimal integer string, or Integer.valueOf throws.
						// Example: with installed code 3, sversion "4" gives 3 < 4, so the dialog
						// shows. With sversion "3" the version is not newer, so the app goes to
						// MainTest.
						if (versionCode < Integer.valueOf(version.getSversion())) {
							new AlertDialog.Builder(this).setTitle("提示")
									.setMessage("检测到新版本,点击确定进行下载!")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// DOWN_UPDATE_FILE_TASK has no case in updateViews, so its
											// callbacks do nothing here.
											UpdateSysTask updateSysTask = new UpdateSysTask(Welcome.this,Welcome.this,AsyncUpdateType.DOWN_UPDATE_FILE_TASK);
											updateSysTask.execute(version);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Declining waits one second on a Handler bound to the
											// current thread's looper, then opens MainTest;
											// finish() takes the splash off the back stack.
											new Handler().postDelayed(new Runnable() {
												public void run() {
													//转向主界面
													startActivity(new Intent(Welcome.this,MainTest.class));
													Welcome.this.finish();
												}
											}, 1000);	
										}
									}).setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {
											// 返回键关掉对话框时同按取消
											((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
										}
									}).show();
						} else {
							// The installed version is equal or newer, so there is nothing to
							// offer.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									//转向主界面
									startActivity(new Intent(Welcome.this,MainTest.class));
									Welcome.this.finish();
								}
							}, 1000);
						}
					} else {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								//转向主界面
								startActivity(new Intent(Welcome.this,MainTest.class));
								Welcome.this.finish();
							}
						}, 1000);
					}
				} else {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							//转向主界面
							startActivity(new Intent(Welcome.this,MainTest.class));
							Welcome.this.finish();
						}
					}, 1000);
				}
			} else {
				// A failed check still leads to MainTest after the same one-second delay.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						//转向主界面
						startActivity(new Intent(Welcome.this,MainTest.class));
						Welcome.this.finish();
					}
				}, 1000);
			}
		}
	}
}
