/*
 * On any broadcast it receives, this starts MainService unless a running service's class name
 * equals a fixed string.
 */
package cn.com.renrovan.base.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.renrovan.DTApplication;
import cn.com.renrovan.base.service.MainService;

public class StartupReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent arg1) {
        Log.e("StartupReceiver","已经开机了");
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) DTApplication.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Checks the class name of every running service against that fixed string.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("cn.com.drivertemp.service.MainService".equals(service.service.getClassName()))
                isServiceRunning = true;
        }
        // The service is started only when no running service matched.
        if (!isServiceRunning) {
            Intent i = new Intent(context, MainService.class);
            context.startService(i);
        }
    }
}
