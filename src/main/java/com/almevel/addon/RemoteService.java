/*
 * Bound service that turns add-on logging on when created and hands every client the same
 * RemoteServiceImpl binder, built with this service.
 */
package com.almevel.addon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteService extends Service
{

    private final RemoteServiceStub			binder = new RemoteServiceImpl(this);

    @Override
    public void onCreate()
    {
        super.onCreate();
        AddonLog.initialize(getApplicationContext(), true);
        AddonLog.logDebug("RemoeService.java", "onCreate", "Service  RemoteService onCreate OK ");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

}
