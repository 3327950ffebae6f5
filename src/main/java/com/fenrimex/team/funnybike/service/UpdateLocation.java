package com.fenrimex.team.funnybike.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenrimex.team.funnybike.event.UpdateXingChen;

import org.greenrobot.eventbus.EventBus;

/**
 * Once created, this service keeps posting UpdateXingChen every 30 seconds from its own background
 * thread, until it is destroyed.
 */
public class UpdateLocation extends Service {

    private SharedPreferences sp;
    private MyThread myThread;
    public class MyBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service instance through
         * the binder.
         */
        UpdateLocation getService() {
            return UpdateLocation.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, and every binder points at this same service.
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        initLocation();
        // The thread starts in onCreate, so one service instance runs exactly one posting loop.
        myThread = new MyThread();
        myThread.start(); //启动线程
    }

    @Override
    public void onDestroy() {
        Log.i("oye", "onDestroy");
        isflag = false;
        myThread.interrupt();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private boolean isflag = true;

    public void initLocation() {
    }

    private class MyThread extends Thread {
        @Override
        public void run() {
            while (isflag) {
                try {
                    // The first post comes 30 seconds after start, not at once. An interrupt (the
                    // service's destruction) ends the wait and the loop without posting.
                    Thread.sleep(30 * 1000);// 线程暂停30秒，单位毫秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                //发送消息
                EventBus.getDefault().post(new UpdateXingChen());
            }
        }
    }
}
