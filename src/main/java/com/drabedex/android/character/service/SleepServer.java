/*
 * Runs a sleep countdown as a started service: one Runnable, re-posted on a Handler every second,
 * counts elapsed seconds against Tools.distanctSleep and broadcasts the time left for the UI. When
 * time is up it calls MyApplication's exit. onStart starts the ticks and onDestroy removes them.
 */
package com.drabedex.android.character.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.drabedex.android.character.MyApplication;
import com.drabedex.android.character.util.Tools;

/**
 * 睡眠倒计时服务
 *
 */
public class SleepServer extends Service {
    /**
     * Action of the per-second broadcast, so receivers must register for this exact string.
     */
    public static final String filter = "android.intent.action.sleep";
    private int elapsed = 0;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // handler自带方法实现定时器
            elapsed++;

            // The limit is re-read on each tick rather than cached.
            if (elapsed >= Tools.distanctSleep(getApplicationContext())) {
                stopSelf();
                System.gc();
                MyApplication.getInstance().exit();
            } else {// 每隔一秒发送一个广播，用于处理界面更新
                int left = Tools.distanctSleep(getApplicationContext()) - elapsed;
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // Under a minute, the exact seconds go under one key; otherwise whole minutes,
                // truncated, go under the other key. For example, left 45 sends 45, and left 119
                // sends 1.
                if (left <= 60) {
                    b.putInt("UPDATE_SS_KEY", left);
                } else {
                    int m = left / 60;
                    b.putInt("UPDATE_SLEEP_KEY", m);
                }

                intent.putExtras(b);

                intent.setAction(filter);
                sendBroadcast(intent);
                handler.postDelayed(this, 1000);
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        System.out.println("========stop服务===========");
        stopSelf();
        System.gc();
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        System.out.println("========start服务===========");
        // 已在计时时再次启动不重复计时
        handler.removeCallbacks(runnable);
        // elapsed is not reset, so a second start resumes the countdown where it stood.
        handler.postDelayed(runnable, 1000);
    }

}
