/*
 * Downloads an update file named by a ClientVersion, shows progress in a dialog and offers to
 * install the file. The constructor builds and shows the dialog at once, so the task must be
 * created on the UI thread with a context that can show dialogs. Progress flows from
 * doInBackground through publishProgress to onProgressUpdate. Cancelling the dialog cancels the
 * task, which then ends in onCancelled with a CANCEL report instead of onPostExecute.
 */
package com.drabedex.android.character.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.drabedex.android.character.domain.ClientVersion;
import com.drabedex.android.character.net.HttpConnectionWraper;
import com.drabedex.android.character.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * 版本更新Task
 */
public class UpdateSysTask extends AbsCommonTask {
    private ProgressDialog progressDialog;
    /**
     * Set in doInBackground and read by the install button, so it holds the saved name only after
     * a download reached that point.
     */
    private String downLoadFileName = "";

    public UpdateSysTask(AsyncUpdate asyncUpdate, Context mContext,int asyncUpdateType) {
        super(asyncUpdate, mContext, asyncUpdateType);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("升级文件下载");
        progressDialog.setMessage("文件下载中，请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) also interrupts the download thread, and onCancelled then runs
                // instead of onPostExecute.
                cancel(true);
            }
        });
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        if (params[0] != null) {
            ClientVersion clientVersion = (ClientVersion) params[0];
            InputStream input = null;
            OutputStream output = null;
            try {
                URLConnection connection;
                connection = new HttpConnectionWraper(mContext,
                        clientVersion.getFilePath()).getConnection();
                connection.connect();

                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(
                        connection.getInputStream());
                // getName keeps only the last path segment, so the file lands directly in the SD
                // root; a null client name becomes the name "null".
                downLoadFileName = new File(String.valueOf(clientVersion.getClientName())).getName();
                output = new FileOutputStream(Tools.getSDPath()
                        + "/" + downLoadFileName);
                // Reads 20 KiB at a time, and each read pushes a percentage; for example, 51200 of
                // 204800 bytes gives 25.
                byte data[] = new byte[20 * 1024];
                long total = 0;
                int count = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // 服务器未给出长度时不报进度
                    if (lengthOfFile > 0) {
                        publishProgress((int) (total * 100 / lengthOfFile));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                return AsyncUpdate.FAIL;
            } finally {
                Tools.close(output, input);
            }
        } else {
            return AsyncUpdate.FAIL;
        }

        return AsyncUpdate.SUCCESS;
    }


    @Override
    protected void onCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Reported here with a fixed task code, because onPostExecute does not run after a cancel.
        asyncUpdate.updateViews(AsyncUpdateType.DOWN_UPDATE_FILE_TASK, AsyncUpdate.CANCEL);
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; values[0] is a 0 to 100 percentage that matches setMax(100).
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Any other result, including FAIL for a missing version, shows an error dialog instead.
        if (result == AsyncUpdate.SUCCESS) {
            new AlertDialog.Builder(mContext)
                    .setTitle("更新")
                    .setMessage("升级文件下载完成，点击确定安装?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Installs the saved file, then ends the process at once without a
                            // normal shutdown.
                            Tools.installUpdateApkFile(mContext, downLoadFileName);
                            System.exit(0);
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("文件下载出错，请稍后重试！")
                    .setPositiveButton("确定", null).show();
        }
        super.onPostExecute(result);
    }
}
