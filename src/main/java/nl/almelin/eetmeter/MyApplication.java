/*
 * Keeps the running Application as a static singleton and builds shared services on it: a Firebase
 * Analytics instance, a ServiceClient and a DataStore. The constructor stores the instance so the
 * static getters work once the app object exists. initialize creates the client and data store
 * when either is missing, giving the client the device id and the package version.
 */
package nl.almelin.eetmeter;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;

import nl.almelin.eetmeter.communication.ServiceClient;

public class MyApplication extends Application {

    /**
     * Set in the constructor, so it is null only before the system has created the application.
     */
    private static MyApplication mInstance;

    private static FirebaseAnalytics mFirebaseAnalytics;
    private ServiceClient mClient = null;
    private DataStore mDataStore = null;


    public MyApplication() {
        mInstance = this;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        // Returns null until the instance exists, and GoogleTracker treats that as a reason to
        // skip the event.
        if (mFirebaseAnalytics == null && mInstance != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mInstance);
        }
        return mFirebaseAnalytics;
    }

    public static MyApplication getApplication() {
        return mInstance;
    }

    public ServiceClient getClient() {
        return mClient;
    }

    public void setClient(ServiceClient serviceClient) {
        this.mClient = serviceClient;
    }

    public DataStore getDataStore() {
        return mDataStore;
    }

    public void setDataStore(DataStore dataStore) {
        this.mDataStore = dataStore;
    }

    public void initialize(Context context) {
        getFirebaseAnalytics();

        // Both are recreated together when either one is null, so a client set through setClient
        // is replaced if the data store is still missing.
        if (mClient == null || mDataStore == null) {
            String androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String versionName = "";
            int versionCode = 0;
            // If the lookup fails, versionName stays empty, versionCode stays 0, and the client is
            // built with those values.
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pinfo.versionName;
                versionCode = pinfo.versionCode;
            } catch (Exception e) {
            }

            // The server's host (with an optional port) and scheme come from system properties, so
            // that a run or test can point the client at a server on this machine.
            mClient = new ServiceClient(androidDeviceId, versionName, versionCode , System.getProperty("eetmeter.host", "api.service.example"), "/api/", Boolean.parseBoolean(System.getProperty("eetmeter.https", "true")));
            mDataStore = new DataStore(context);
        }
    }

}
