// Stand-in for the JPush SDK keep-alive service (JCommonService): a service with nothing to bind, since nothing is pushed.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
