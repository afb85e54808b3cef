package com.bratavio.sdk.premium.billing.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.premium.billing.exception.BillingException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Google Play In-app Billing (API 3, managed "inapp" items) for GooglePlayVendor. The constructor binds
 * the Play Store billing service and waits for the connection, so it must run off the main thread.
 * When no billing service resolves or binds, it throws a BillingException.
 */
public class BillingService {

    private static final int API_VERSION = 3;

    private static final String ITEM_TYPE = "inapp";

    private final Context context;

    private final CountDownLatch connectedLatch = new CountDownLatch(1);

    private IInAppBillingService service;

    private ServiceConnection connection;

    public BillingService(Context context) throws BillingException, InterruptedException {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> services = this.context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            throw new BillingException("Billing service not found");
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                connectedLatch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        if (!this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            throw new BillingException("Billing service could not be bound");
        }
        if (!connectedLatch.await(10, TimeUnit.SECONDS) || service == null) {
            release();
            throw new BillingException("Billing service not connected");
        }
    }

    private IInAppBillingService getService() throws BillingException {
        IInAppBillingService current = service;
        if (current == null) {
            throw new BillingException("Billing service disconnected");
        }
        return current;
    }

    /** Billing response code for managed items; 0 when billing is supported. */
    public int isBillingSupported() throws BillingException {
        try {
            return getService().isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
        } catch (RemoteException e) {
            throw new BillingException(e);
        }
    }

    /** Bundle with RESPONSE_CODE and, when 0, the BUY_INTENT; the nonce is the developer payload. */
    public Bundle getBuyIntent(String productId, String nonce) throws BillingException {
        try {
            return getService().getBuyIntent(API_VERSION, context.getPackageName(), productId, ITEM_TYPE, nonce);
        } catch (RemoteException e) {
            throw new BillingException(e);
        }
    }

    /** One page of owned items; continuationToken is null for the first page. */
    public Bundle getPurchases(String continuationToken) throws BillingException {
        try {
            return getService().getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, continuationToken);
        } catch (RemoteException e) {
            throw new BillingException(e);
        }
    }

    /** Bundle with RESPONSE_CODE and DETAILS_LIST (one JSON string per product id). */
    public Bundle getSkuDetails(List<String> productIds) throws BillingException {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productIds));
        try {
            return getService().getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE, query);
        } catch (RemoteException e) {
            throw new BillingException(e);
        }
    }

    /** Consumes the purchase with this token; returns the billing response code (0 when consumed). */
    public int consumePurchase(String purchaseToken) throws BillingException {
        try {
            return getService().consumePurchase(API_VERSION, context.getPackageName(), purchaseToken);
        } catch (RemoteException e) {
            throw new BillingException(e);
        }
    }

    /** Unbinds the billing service; later calls throw a BillingException. */
    public void release() {
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                LogHelper.log("INAPP_GOOGLE", 5, "Billing service was not bound");
            }
            connection = null;
        }
        service = null;
    }
}
