/*
 * Decides, for each reported activity launch, whether to cover it with the unlock screen.
 * onActivityStarting skips this app and the home package, reloads the locked-package list from
 * AppLockTableAdapter, and launches UnlockAppActivity only for a locked package that is neither in
 * the StoreAplicationLocked set nor the package recorded in StoreAppLock. Each package that
 * triggers the screen is added to that set and flags isClear, so onRemoveArrayAppCurrent can later
 * empty the set and make those apps lock again on their next launch.
 */
package com.daltezo.hurtlocker.applocker;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.daltezo.hurtlocker.AppLockActivity;
import com.daltezo.hurtlocker.UnlockAppActivity;
import com.daltezo.hurtlocker.controls.dbadapters.AppLockTableAdapter;
import com.daltezo.hurtlocker.services.DetectorService;
import com.daltezo.hurtlocker.utils.StoreAplicationLocked;
import com.daltezo.hurtlocker.utils.StoreAppLock;
import com.daltezo.hurtlocker.utils.StorePackageName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ActivityStartingHandler implements ActivityStartingListener {

    /**
     * Maps a package name to the runnable that removes it again; RemoveFromTempRunnable deletes
     * entries here and log prints the keys.
     */
    private Hashtable<String, Runnable> tempAllowedPackages;
    /**
     * Reloaded from the database on every launch that is not skipped, so changes to the locked
     * list apply without rebuilding the handler.
     */
    private ArrayList<String> lockedApp;
    private String lockScreenActivityName;
    private String lastRunningPackage = "";
    private ActivityManager mAm;
    private String beforeRunPackage = "";

    /**
     * True when the StoreAplicationLocked set may hold entries: set in the constructor if the
     * stored set is non-empty and whenever a package is added, and reset once
     * onRemoveArrayAppCurrent clears it.
     */
    private boolean isClear;

    /**
     * new Handler() binds to the constructing thread's Looper, so the constructor must run on a
     * thread that has one.
     */
    private Handler handler;

    private Context mContext;

    public ActivityStartingHandler(Context context) {
        tempAllowedPackages = new Hashtable<String, Runnable>();
        mContext = context;
        this.handler = new Handler();
        if (StoreAplicationLocked.getInstance(mContext).getStore().size() > 0) {
            isClear = true;
        }
        mAm = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        lastRunningPackage = getRunningPackage();
        lockScreenActivityName = UnlockAppActivity.class.getName().substring(
                AppLockActivity.class.getName().lastIndexOf('.'));
    }

    private void log() {
        String output = "temp allowed: ";
        for (String p : tempAllowedPackages.keySet()) {
            output += p + ", ";
        }
        Log.d("Detector", output);
    }

    /**
     * Asks ActivityManager for at most one running task and returns the package of its top
     * activity, or null when no task is reported.
     */
    private String getRunningPackage() {
        List<ActivityManager.RunningTaskInfo> tasks = mAm.getRunningTasks(1);

        if (tasks.size() < 1) {
            return null;
        } else {
            ActivityManager.RunningTaskInfo mostTopTask = tasks.get(0);
            return mostTopTask.topActivity.getPackageName();
        }

    }

    @Override
    public void onRemoveArrayAppCurrent() {
        if (isClear) {
            StoreAplicationLocked.getInstance(mContext).clearStore();
            isClear = false;
            Log.d("TEST", "Clear data");
        }
    }

    @Override
    public void onActivityStarting(String packageName, String activityName) {
        // Serializes launches so the read, check and write on the shared stores cannot interleave
        // between two callbacks.
        synchronized (this) {

        /*
         * package is equal to current package name - nothing to do if the
		 * package is HOME - nothing to do check if the package is allowed but
		 * need to lock
		 */
            try {
                if (packageName.equals(mContext.getPackageName())
                        || packageName.equals(DetectorService.HOME_PACKAGE))
                    return;
                lockedApp = AppLockTableAdapter.getInstance(mContext)
                        .getAllPass();
                // check locked apps
                if (lockedApp.contains(packageName)) {
                    ArrayList<String> arr = StoreAplicationLocked
                            .getInstance(mContext).getStore();
                    // A package already in the set has been shown the unlock screen and passes
                    // freely until the set is cleared.
                    if (!arr.contains(packageName)) {
                        // A match in StoreAppLock lets exactly this one launch through and clears
                        // the value, so the next launch of that package is checked again.
                        if (StoreAppLock.getInstance(mContext).getStore() != null
                                && StoreAppLock.getInstance(mContext)
                                .getStore().equals(packageName)) {
                            StoreAppLock.getInstance(mContext).setStore(null);
                        } else {
                            isClear = true;
                            StoreAppLock.getInstance(mContext).setStore(null);
                            StoreAplicationLocked.getInstance(mContext).addApp(
                                    packageName);
                            blockActivity(packageName, activityName);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    public ArrayList<String> getAppForeground() {
        ArrayList<String> packageNames = new ArrayList<String>();
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = am
                .getRunningTasks(1);

        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                ComponentName componentInfo = tasks.get(i).topActivity;
                if (componentInfo != null) {
                    packageNames.add(componentInfo.getPackageName());
                }
            }
            return packageNames;
        } else {
            return packageNames;
        }
    }

    /**
     * Starts UnlockAppActivity in a new task, as required when the context is not an activity, and
     * passes the blocked package both in the extras and through StorePackageName.
     */
    private void blockActivity(String packageName, String activityName) {

        Log.d("PagekageName--", packageName);
        Intent lockIntent = (new Intent(mContext, UnlockAppActivity.class));
        StorePackageName.getInstance(mContext).setStore(packageName);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.putExtra("locked activity name", activityName)
                .putExtra("locked package name", packageName);
        mContext.startActivity(lockIntent);
    }

    /**
     * Runnable that drops one package from tempAllowedPackages when it runs.
     */
    private class RemoveFromTempRunnable implements Runnable {

        private String mPackageName;

        public RemoveFromTempRunnable(String pname) {
            this.mPackageName = pname;
        }

        @Override
        public void run() {
            Log.d("Detector", "Lock timeout Expires: " + mPackageName);
            tempAllowedPackages.remove(mPackageName);
        }
    }

}
