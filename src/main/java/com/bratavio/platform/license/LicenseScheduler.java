/*
 * Holds the one shared LicenseActivationChecker and maps callbacks onto ApplicationManager events.
 * onStarted and onStart send 20 and 21 through notifyEvent, while onFailed and onStop send the
 * same codes through notifyCoreEvent. handle refreshes LicenseManager state for events 10 and 28.
 */
package com.bratavio.platform.license;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.license.backend.LicenseManager;

public class LicenseScheduler implements
        TransactionListener, EventListener, Handler2
{
    /**
     * Built during this class's static initialisation, so getInstance hands every caller the same
     * subclass object; the protected constructor is what lets the subclass be created.
     */
    private static final LicenseActivationChecker instance = new LicenseActivationChecker();

    protected LicenseScheduler()
    {
    }

    public final static LicenseActivationChecker getInstance()
    {
        return instance;
    }

    @Override
    public void onFinished()
    {
    }

    @Override
    public void onStarted()
    {
        ApplicationManager.getInstance().notifyEvent(
                20,
                this, 5000);

    }

    @Override
    public void onFailed()
    {
        ApplicationManager.getInstance().notifyCoreEvent(
                20,
                this, 5000);
    }

    @Override
    public void onStart()
    {
        ApplicationManager.getInstance().notifyEvent(
                21,
                this, 5000);
    }

    @Override
    public void onStop()
    {
        ApplicationManager.getInstance().notifyCoreEvent(
                21,
                this, 5000);
    }

    @Override
    public int handle(int what, Object args)
    {
        // Starts at 2, the answer for both refresh codes; any other code gets 3. The manager is
        // fetched before the switch, even for codes it ignores.
        int resp = 2;
        LicenseManager manager = com.bratavio.platform.license.backend.LicenseManager
                .getInstance();

        switch (what)
        {
            case 10:
                manager.refreshState();
                break;
            case 28:
                manager.refreshState();
                break;
            default:
                resp = 3;
                break;
        }

        return resp;
    }
}
