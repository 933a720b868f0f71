/*
 * Downloads a song's video file to external storage and reports progress through an
 * UpdateProgressBar listener. A static flag in Contast allows only one download at a time across
 * instances: doInBackground claims it, and onPostExecute releases it unless the task was turned
 * away because another download held it. The listener must be set with setUpdateProgress before
 * execute.
 */
package com.drabedex.android.character.task;

import android.content.Context;
import android.util.Log;

import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.net.HttpConnectionWraper;
import com.drabedex.android.character.util.Contast;
import com.drabedex.android.character.util.Tools;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class DownVideoTask extends AbsCommonTask {
    private String songName = "";
    String url;
    /**
     * Result code for a refused start; 10 stays clear of the AsyncUpdate codes 0 to 4, so
     * onPostExecute can tell it apart.
     */
    private int DownLoadIng = 10;

    public DownVideoTask(AsyncUpdate asyncUpdate, Context mContext, int asyncUpdateType) {
        super(asyncUpdate, mContext, asyncUpdateType);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        SongEntity myEntity = (SongEntity) params[0];
        songName = myEntity.getSongName();
        // Another download holds the flag, so the task tells the listener that this song was
        // refused and returns without touching the flag.
        if (Contast.isDownLoadStatu) {
            updateProgressBar.isLoadNow(songName);
            return DownLoadIng;
        }
        Contast.isDownLoadStatu = true;
        url = myEntity.getMp4UrlSmall();
        // Files are grouped into one folder per age id under a fixed path on the SD card, and each
        // is named by Tools.fileName(url).
        String folder = Tools.getSDPath() + "/example/sanzijing/" + myEntity.getAgeId();
        String filePath = folder + "/" + Tools.fileName(url);
        if (!Tools.isFileExist(folder)) {
            Tools.createFile(folder);
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            System.out.println(filePath);
            URLConnection connection = new HttpConnectionWraper(mContext, url).getConnection();
            connection.connect();
            int lengthOfFile = connection.getContentLength();
            input = new BufferedInputStream(connection.getInputStream());

            output = new FileOutputStream(filePath);
            byte data[] = new byte[512 * 1024];
            long total = 0;
            int count = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // 服务器未给出长度时不报进度
                if (lengthOfFile > 0) {
                    // This is called straight from doInBackground, not through publishProgress, so
                    // the listener runs on the download thread. total is a long, so total * 100
                    // cannot overflow; 262144 of 1048576 bytes gives 25.
                    updateProgressBar.updateProgress((int) (total * 100 / lengthOfFile), url);
                }
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", String.valueOf(e.getMessage()));
            return AsyncUpdate.FAIL;
        } finally {
            Tools.close(output, input);
        }
        return AsyncUpdate.SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A refused task must not clear the flag, because the running download still owns it; FAIL
        // clears the flag without calling the listener.
        if (result != DownLoadIng) {
            Contast.isDownLoadStatu = false;
            if (result == AsyncUpdate.SUCCESS) {
                updateProgressBar.progressFinish(url);
            }
        }
        super.onPostExecute(result);
    }

    public interface UpdateProgressBar {
        public void updateProgress(int percent, String url);

        public void isLoadNow(String name);

        public void progressFinish(String url);
    }

    UpdateProgressBar updateProgressBar;

    public void setUpdateProgress(UpdateProgressBar updateProgressBar) {
        this.updateProgressBar = updateProgressBar;
    }
}
