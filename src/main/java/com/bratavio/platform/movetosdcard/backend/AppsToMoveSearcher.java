/*
 * Builds the controller's list of apps to suggest moving to external storage. run() clears the
 * shared list, walks the installed apps and asks PackageManager for each app's size by reflection.
 * considerApp() filters each candidate into the list, and finishSelection() sorts it and keeps the
 * top three. processedCount and totalCount track how many apps have been sized, so the final step
 * runs once the last one is counted. Every change to controller.appsToMove is made while holding
 * the controller's lock.
 */
package com.bratavio.platform.movetosdcard.backend;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.PermissionUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.MoveDataUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class AppsToMoveSearcher implements Runnable
{
    /**
     * Owner of appsToMove and sizeComparator, and the object whose lock guards every list change
     * here.
     */
    final MoveAppsFinder controller;
    /**
     * Apps sized so far in the current pass; finishSelection() fires when this reaches totalCount,
     * and then both counts are reset to zero.
     */
    int processedCount;
    int totalCount;

    AppsToMoveSearcher(MoveAppsFinder controller1)
    {
        controller = controller1;
        processedCount = 0;
        totalCount = 0;
    }

    /**
     * Linear scan that returns true as soon as an entry's non-null packageName equals pkg; a null
     * or empty list gives false. Callers must hold the controller lock.
     */
    private boolean containsPackage(String pkg)
    {
        if(controller.appsToMove != null && controller.appsToMove.size() > 0)
        {
            Iterator iterator = controller.appsToMove.iterator();
            String packageName;
            do
            {
                if(!iterator.hasNext())
                {
                    return false;
                }

                packageName = ((ApplicationInfo)iterator.next()).packageName;
            }while(packageName == null || !packageName.equals(pkg));
            LogHelper.log("CAT_MOVE_DATA",1,"isAppExist: application is already exist");
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sorts with the controller's size comparator. Only when at least three apps qualified does it
     * trim the list to the first three, show the move cards and record the current time under
     * PREF_MOVE_APPS_LAST_ADDED. With two or fewer apps, the sorted list stays but nothing is
     * shown.
     */
    final void finishSelection()
    {
        try
        {
            // Searches started by other events share controller.appsToMove, so they take turns.
            synchronized (controller)
            {
                Collections.sort(controller.appsToMove,controller.sizeComparator);
                LogHelper.log("CAT_MOVE_DATA",1,"Size : "+controller.appsToMove.size());
                if(controller.appsToMove.size() >= 3) {
                    controller.appsToMove = controller.appsToMove.subList(0,3);
                    MoveDataUtil.showMoveDataCards(0);
                    SecurePrefs.putLong2(ApplicationManager.getAppContext(),"Mobsec", "PREF_MOVE_APPS_LAST_ADDED", Long.valueOf((new Date()).getTime()));
                }
            }
        }
        catch(RuntimeException e)
        {
            LogHelper.log("CAT_MOVE_DATA",1,"", e);
            return;
        }
        finally{
            // Runs on every exit, including after the logged RuntimeException, so the next pass
            // starts counting from zero.
            processedCount = 0;
            totalCount = 0;
        }
    }

    /**
     * Adds info with the given byte size only when all three AppUtils checks pass, the size is
     * strictly below total external free space, and the package is not already listed. For
     * example, 50 MB against 2 GB free qualifies, while a size equal to the free space does not.
     * Null info is logged and ignored.
     */
    final void considerApp(ApplicationInfo info, long size)
    {
        if(info == null)
        {
            LogHelper.log("CAT_MOVE_DATA",1,"doProcess : return without adding");
            return;
        }

        boolean flag = AppUtils.isNotOnExternalStorage(info);
        boolean flag1 = AppUtils.isInternalOnlyInstall(info);
        boolean flag2 = AppUtils.isThirdPartyApp(ApplicationManager.getAppContext(), info);

        long sdcardSize = StorageUtils.getAllExternalFreeSpace(ApplicationManager.getAppContext());
        LogHelper.log("CAT_MOVE_DATA",1,info.packageName+" : "+flag+" : "+flag2+" : "+flag1);
        LogHelper.log("CAT_MOVE_DATA",1,size+" : "+sdcardSize);

        synchronized (controller)
        {
            if(flag && flag1 && flag2 && size < sdcardSize && !containsPackage(info.packageName))
            {
                controller.appsToMove.add(new ApplicationInformation(info,size));
                LogHelper.log("CAT_MOVE_DATA",1,"Added successfully : "+info.packageName);
            }
        }
    }

    @Override
    public void run()
    {
        LogHelper.log("CAT_MOVE_DATA",1,"findAppsToMove::searching apps");
        synchronized (controller)
        {
            // Cleared before the permission check, so when permission is missing the controller is
            // left with an empty list and finishSelection() is never reached.
            controller.appsToMove = new ArrayList<ApplicationInformation>();
        }

        if (!PermissionUtils.isPermissionSettingGranted(ApplicationManager.getAppContext()))
            return;

        PackageManager packageManager = ApplicationManager.getInstance().getContext().getPackageManager();
        if(packageManager != null)
        {
            List<ApplicationInfo> list = AppUtils.getInstalledApplications2(ApplicationManager.getAppContext());
            // Target for processedCount; with 40 installed apps, the 40th counted app triggers
            // finishSelection().
            totalCount = list.size();
            LogHelper.log("CAT_MOVE_DATA", 1, "totalApplicationSize ::::: " + totalCount);
            for (ApplicationInfo info : list) {
                boolean isSuccessfull = false;
                try {
                    // Looked up with a String package name and an IPackageStatsObserver; when the
                    // call succeeds, this loop does not count the app itself.
                    Method method = packageManager.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
                    method.setAccessible(true);
                    AppStatsObserver observer = new AppStatsObserver(this);
                    method.invoke(packageManager, info.packageName, observer);
                }
                catch(NoSuchMethodException nosMethodEx)
                {
                    isSuccessfull = true;
                    LogHelper.log("CAT_MOVE_DATA",5,"Error : ",nosMethodEx);
                }
                catch(IllegalAccessException illAccessEx)
                {
                    isSuccessfull = true;
                    LogHelper.log("CAT_MOVE_DATA",5,"Error : ",illAccessEx);
                }
                catch(InvocationTargetException invZoEx)
                {
                    isSuccessfull = true;
                    LogHelper.log("CAT_MOVE_DATA",5,"Error : ",invZoEx);
                }
                catch (Exception exception1)
                {
                    isSuccessfull = true;
                    LogHelper.log("CAT_MOVE_DATA",5,"Error : ",exception1);
                }
                finally
                {
                    // When the package size query failed, fall back to the size of the APK file
                    if(isSuccessfull)
                    {
                        // The flag is set only in the catch blocks, so a failed lookup still
                        // advances processedCount and can be the app that completes the pass.
                        processedCount++;
                        considerApp(info, new StorageFile(info.sourceDir).getSize());
                        if(processedCount >= totalCount) {
                            LogHelper.log("CAT_MOVE_DATA",1,"onstask complete calling case 2");
                            finishSelection();
                        }
                    }
                }
            }
        }
    }


}
