/*
 * Captures one installed package's details from the system PackageManager when constructed: its
 * label, source path, APK file size, uid, and whether it is a system app or on external storage.
 * If the lookup fails, it sets a not-found marker instead. Instances are equal and hash alike when
 * their package names match, whatever the other fields hold. The static helpers query the
 * PackageManager directly, one for an icon with fallbacks and one for a pair of labels matched by
 * package prefix. Every lookup goes through the context held by the ApplicationManager singleton.
 */
package com.bratavio.platform.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.DrawableIds;

import java.io.File;
import java.util.List;

public class AppInfo2 {
    /**
     * No constructor sets this, so it stays 0 unless written from outside; the copy constructor
     * does not carry it over.
     */
    public long dataSize = 0;

    /**
     * Application label
     */
    private String label;

    /**
     * Application location
     */
    private String location;

    /**
     * true if application is in SD card
     */
    private boolean onExternalStorage;

    /**
     * Application package name
     */
    private String packageName;

    /**
     * true if it is system application
     */
    private boolean system;

    /**
     * if Application is not found; this is true.
     */
    private boolean notFound;

    /**
     * original apk size
     */
    private long apkSize;
    
    /**
     *  User id of the app.
     */
    private long uid;
    
    /**
     * Written only through setSelected; the copy constructor does not copy it, so a copy starts as
     * false.
     */
    private boolean selected;
    
    private AppInfo2() {
    
    }

    /**
     * Copies the fields through their getters, except notFound, which is read directly; dataSize
     * and selected keep their defaults.
     */
    public AppInfo2(AppInfo2 appInfo) {
        this.label = appInfo.getLabel();
        this.location = appInfo.getLocation();
        this.packageName = appInfo.getPackageName();
        this.apkSize = appInfo.getApkSize();
        this.system = appInfo.isSystem();
        this.onExternalStorage = appInfo.isOnExternalStorage();
        this.notFound = appInfo.notFound;
        this.uid = appInfo.getUid();
    }

    /**
     * On a failed lookup, only packageName and notFound are set; label and location stay null and
     * apkSize and uid stay 0.
     */
    public AppInfo2(String packageName) {
        this.packageName = packageName;
        try {
            PackageManager pm = ApplicationManager.getInstance().getContext()
                    .getPackageManager();
            // Flags 0 asks for the basic ApplicationInfo with no extra metadata.
            ApplicationInfo app = pm.getApplicationInfo(this.packageName, 0);
            this.label = app.loadLabel(pm).toString();
            this.location = app.publicSourceDir;
            File file = new File(app.publicSourceDir);
            // File.length returns 0 when the APK path is missing or unreadable, so apkSize can be
            // 0 even when the package was found.
            this.apkSize = file.length();
            this.uid = app.uid;

            // Each flag is tested by masking app.flags, so an app can be both a system app and on
            // external storage.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                this.system = true;
            }
            if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                this.onExternalStorage = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            this.notFound = true;
        }
    }

    /**
     * Returns the {@code Drawable} for the package with the specified name.
     * If no such package exists then the uninstalled-app drawable is returned,
     * or {@code null} if that is not available either.
     *
     * @param packageName the name of the package
     * @return the {@code Drawable} or {@code null}
     */
    public static Drawable getIcon(String packageName) {
        Drawable icon = null;
        try {
            PackageManager pm = ApplicationManager.getInstance().getContext()
                    .getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            icon = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the uninstalled-app drawable, then to the phone variant, and returns
            // null only when both resource lookups give null.
            icon = ResourceUtils.getDrawable(DrawableIds.ic_uninstalled_app);
            if (icon == null) {
                icon = ResourceUtils.getDrawable(DrawableIds.phone_ic_uninstalled_app);
            }
        }
        return icon;
    }

    /**
     * Returns on the first match in the PackageManager's list, so the result depends on that
     * order. For prefix "com.example." and an installed "com.example.foo", it returns {this app's
     * label, foo's label}; it returns null when nothing qualifies.
     */
    public static String[] getLabelsForPrefix(String prefix) {
        PackageManager pm = ApplicationManager.getInstance().getContext()
                .getPackageManager();
        String pkg_name = ApplicationManager.getInstance().getContext()
                .getApplicationContext().getPackageName();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.startsWith(prefix)) {
                // Skips this app's own package so it never pairs with itself.
                if (!pkg_name.equals(packageInfo.packageName)) {
                    // Two specific package names are excluded even when they match the prefix.
                    if (!packageInfo.packageName
                            .equals("com.bratavio.platform.isp.oneassist.bkp")
                            && !packageInfo.packageName
                                    .equals("com.bratavio.platform.isp.oneassist")) {
                        return new String[] {
                                ApplicationManager.getInstance().getContext()
                                        .getApplicationInfo()
                                        .loadLabel(pm)
                                        .toString(),
                                packageInfo.loadLabel(pm)
                                        .toString()
                        };
                    }
                }
            }
        }

        return null;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the apkSize
     */
    public long getApkSize() {
        return apkSize;
    }

    /**
     * @return the system
     */
    public boolean isSystem() {
        return system;
    }

    @Override
    public int hashCode() {
        // Hashes only the package name, matching equals, so AppInfo2 works as a set or map key by
        // package.
        return getPackageName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppInfo2) {
            AppInfo2 app = (AppInfo2)obj;
            return getPackageName().equals(app.getPackageName());
        } else {
            // For a non-AppInfo2 argument this is an identity check, which is false for any other
            // object.
            return super.equals(obj);
        }
    }

    @Override
    public String toString() {
        // Produces, for example, "AppInfo2 { identifier=com.a name=A location=/data/app/a.apk
        // system=false }"; a failed lookup prints null for the name and location.
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append(" {");
        sb.append(" identifier=");
        sb.append(this.packageName);
        sb.append(" name=");
        sb.append(this.label);
        sb.append(" location=");
        sb.append(this.location);
        sb.append(" system=");
        sb.append(this.system);
        sb.append(" }");
        return sb.toString();
    }


    /**
     * @return the notFound
     */
    public boolean isNotFound() {
        return notFound;
    }

    /**
     * @return the uid
     */
    public long getUid() {
        return uid;
    }
    
    /**
     * @return true if application is stored on external storage (SD card)
     */
    public boolean isOnExternalStorage() {
        return onExternalStorage;
    }

    public void setSelected(boolean state) {
        selected = state;
    }
}
