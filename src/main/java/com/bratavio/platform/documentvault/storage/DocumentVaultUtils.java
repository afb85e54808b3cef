/*
 * Helpers for the document vault's file browser and setup. They list directory contents, replacing
 * the root with the known storage roots, and pick icons by file extension. They also resolve
 * content URIs to paths, build share and permission-wizard intents, read permission results, and
 * gate actions on the stored document count from DocumentVaultManager. initVault configures that
 * manager with a key from the build info before refreshing the vault card.
 */
package com.bratavio.platform.documentvault.storage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.documentvault.DocumentVaultIcons;
import com.bratavio.platform.documentvault.DocumentVaultResources2;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.NetworkMessages;
import com.bratavio.sdk.documentvault.DocumentVaultConfig;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class DocumentVaultUtils
{

    public DocumentVaultUtils()
    {
    }

    /**
     * Returns null, not an empty list, when file is null or its listing is null or empty. For the
     * root path the filter is not applied, and the storage roots from getExternalStorageDirs are
     * returned instead.
     */
    public static ArrayList<File> listFiles(File file, FilenameFilter filenamefilter)
    {
        ArrayList arraylist = null;
        if(file != null)
            if("/".equals(file.getAbsolutePath()))
            {
                LogHelper.log("CAT_DOCUMENT_VAULT", 1, "getAllFiles::Directory is root dir.");
                arraylist = getExternalStorageDirs();
            } else
            {
                File afile[] = file.listFiles(filenamefilter);
                // File.listFiles returns null when the path is not a directory or on an I/O error,
                // so those cases and an empty directory all reach the log branch.
                if(afile != null && afile.length > 0)
                    arraylist = new ArrayList(Arrays.asList(afile));
                else
                    LogHelper.log("CAT_DOCUMENT_VAULT", 5, (new StringBuilder()).append("getAllFiles::Directory ").append(file).append(" is empty.").toString());
            }
        return arraylist;
    }

    /**
     * Defaults to the generic icon for null or extensionless files. Matching uses a prefix of the
     * lowercased extension, so "DOCX" becomes "docx" and maps to the doc icon, and "xlsm" maps to
     * the xls icon.
     */
    public static int getFileIconResId(File file)
    {
        int i = DocumentVaultIcons.ic_generic;
        if(file != null)
            if(file.isDirectory())
            {
                i = DocumentVaultIcons.ic_folder;
            } else
            {
                String s = (new StorageFile(file)).getExtension();
                if(!StringUtils.isBlank(s))
                {
                    s = s.toLowerCase();
                    if(s.startsWith("doc"))
                        i = DocumentVaultIcons.ic_doc;
                    else
                    if(s.startsWith("ppt"))
                        i = DocumentVaultIcons.ic_ppt;
                    else
                    if(s.startsWith("xls"))
                        i = DocumentVaultIcons.ic_xls;
                    else
                    if(s.startsWith("pdf"))
                        i = DocumentVaultIcons.ic_pdf;
                    else
                    if(s.startsWith("txt"))
                        i = DocumentVaultIcons.ic_txt;
                }
            }
        return i;
    }

    /**
     * Starts with SD card directories whose lowercased names are in the list. It then appends the
     * internal and external storage paths only when they are non-blank and not already present, so
     * a path reported by both lookups appears once.
     */
    public static final ArrayList<File> getExternalStorageDirs()
    {
        ArrayList<File> arraylist = StorageUtils.findSdCardDirs(new NameInListFilter(Arrays.asList(new String[] {
            "sdcard1", "extsdcard", "external_sd", "microsd", "emmc", "ext_sd", "sdext", "sdext1", "sdext2", "sdext3", 
            "sdext4"
        })));
        Context context = ApplicationManager.getAppContext();
        String s = StorageUtils.getInternalStoragePath(context);
        if(!StringUtils.isBlank(s) && !StorageUtils.containsPath(arraylist, s))
            arraylist.add(new File(s));
        String s1 = StorageUtils.getExternalStoragePath(context);
        if(!StringUtils.isBlank(s1) && !StorageUtils.containsPath(arraylist, s1))
            arraylist.add(new File(s1));
        return arraylist;
    }

    /**
     * Exact, case-sensitive match of s against NetworkMessages.hiddenDirectories. A null or empty
     * array yields false without s being touched.
     */
    public static boolean isListedExtension(String s)
    {
        boolean flag = false;
        String as[] = NetworkMessages.hiddenDirectories;
        if(as != null && as.length > 0)
        {
            for(int i = 0; i < as.length; i++)
                if(s.equals(as[i]))
                {
                    flag = true;
                    break;
                }

        }
        return flag;
    }

    /**
     * Reads the _data column of the first row. Any exception, such as a missing column or a null
     * cursor, yields null, and the finally block closes the cursor whenever one was returned.
     */
    public static final String getPathFromUri(Context context, Uri uri)
    {
        Cursor cursor = null;
        String s;
        try
        {
            String as[] = {
                "_data"
            };
            cursor = context.getContentResolver().query(uri, as, null, null, null);
            int i = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            s = cursor.getString(i);
        }
        catch(Exception exception)
        {
            s = null;
        }
        finally
        {
            if(cursor != null)
                cursor.close();
        }
        return s;
    }

    /**
     * True when the stored count plus i exceeds 10, using 0 as the count if the lookup throws. For
     * example, 8 stored plus 3 gives 11 and true, while 8 plus 2 gives 10 and false.
     */
    public static boolean hasEnoughEntries(int i)
    {
        int j;
        j = 0;
        boolean flag;
        int k;
        try
        {
            k = DocumentVaultManager.getDocumentCount();
        }
        catch(Exception exception)
        {
            k = j;
        }
        flag = false;
        if(k + i > 10)
            flag = true;
        return flag;
    }

    public static Intent getShareIntent2(String s, String s1)
    {
        LogHelper.log("CAT_DOCUMENT_VAULT", 1, (new StringBuilder()).append("DocumentVaultController : getShareIntent() : filePath: ").append(s).toString());
        ArrayList arraylist = new ArrayList();
        arraylist.add(Uri.parse((new StringBuilder()).append("file://").append(s).toString()));
        ArrayList<String> arraylist1 = new ArrayList<String>();
        arraylist1.add("com.bratavio");
        FeedbackReport feedbackreport = new FeedbackReport();
        feedbackreport.chooserTitle = ResourceUtils.getString(DocumentVaultResources2.lbl_dv_share_via);
        feedbackreport.mimeType = s1;
        feedbackreport.action = "android.intent.action.SEND_MULTIPLE";
        feedbackreport.attachments = arraylist;
        feedbackreport.excludedPackages = arraylist1;
        return UiUtils.createChooserIntentIfAny(ApplicationManager.getAppContext(), feedbackreport);
    }

    /**
     * Returns null for a null or empty list. Otherwise the permission wizard intent carries the
     * requested permissions in a bundle under EXTRA_FRAGMENT_ARGS.
     */
    public static final Intent getFragmentIntent(Context context, ArrayList<String> arraylist)
    {
        Intent intent;
        if(arraylist != null && arraylist.size() > 0)
        {
            intent = PermissionUtil.createPermissionWizardIntent(context);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, arraylist);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        } else
        {
            intent = null;
        }
        return intent;
    }

    public static final String[] getStoragePermissions()
    {
        return (new String[] {
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "L_WRITE_SD_CARD"
        });
    }

    public static final ArrayList<String> getCameraPermissions()
    {
        ArrayList<String> arraylist = new ArrayList<String>();
        arraylist.add("android.permission.CAMERA");
        return arraylist;
    }

    /**
     * Walks the status flags from the result intent, pairing flag i with arraylist entry i. With a
     * null list any denial counts as missing, while a denied camera permission only adds the
     * intruder promo card.
     */
    public static final boolean hasMissingPermission(Intent intent, ArrayList<String> arraylist)
    {
        boolean aflag[] = intent.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
        ArrayList<String> arraylist1 = getCameraPermissions();
        for(int i = 0; i < aflag.length; i++)
        {
            if(aflag[i])
                continue;
            if(arraylist == null)
                return true;
            if("android.permission.CAMERA".equals(arraylist.get(i)))
                GalleryIntruderUtil.addIntruderPromoCard();
            // A denied permission other than the camera counts as missing
            if(!arraylist1.contains(arraylist.get(i)))
                return true;
        }
        return false;
    }

    /**
     * The key is set on the config before init, and the vault card is refreshed only after the
     * manager is initialised.
     */
    public static final void initVault()
    {
        DocumentVaultConfig documentvaultconfig = new DocumentVaultConfig();
        documentvaultconfig.rawKey = ApplicationManager.getInstance().getBuildInfo().getMasterKey();
        DocumentVaultManager.init(ApplicationManager.getInstance().getContext(), documentvaultconfig);
        VaultCardHelper.refreshVaultCard();
    }

    /**
     * True when at least one document is stored. Unlike in hasEnoughEntries, an exception from the
     * count lookup is not caught here.
     */
    public static final boolean isFilePresent2()
    {
        LogHelper.log("CAT_DOCUMENT_VAULT", 3, "DocumentVaultHelper: isFilePresent()");
        int i = DocumentVaultManager.getDocumentCount();
        LogHelper.log("CAT_DOCUMENT_VAULT", 1, (new StringBuilder()).append("DocumentVaultHelper: isFilePresent() : entries present: ").append(i).toString());
        boolean flag;
        if(i > 0)
            flag = true;
        else
            flag = false;
        return flag;
    }
}
