/*
 * Defines the callbacks the lock logic receives: one for each activity launch, and one that lets
 * the caller reset per-app lock state.
 */
package com.daltezo.hurtlocker.applocker;

public interface ActivityStartingListener {
    /**
     * this is called when the activity is starting, after zygote processing.
     * 
     * @param packageName
     *            - name of the package of the activity that is starting
     * @param activityName
     *            - name of the activity that is starting
     */
    public void onActivityStarting(String packageName, String activityName);

    public void onRemoveArrayAppCurrent();
}
