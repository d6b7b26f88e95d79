package com.meltador.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

// A Class that groups method pertaining to checks weather the mandatory permissions are done etc.
public class PermissionUtil
{
    /**
     * An empty array yields false, which is what an interrupted permission request delivers.
     */
    public static boolean verifyPermissions(int[] grantResults)
    {
        // At least one result must be checked.
        if (grantResults.length < 1)
        {
            return false;
        }
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is requested here. shouldShowRequestPermissionRationale is false both before the
     * first request and after a denial with "don't ask again", so false does not mean granted.
     */
    public static boolean requestSMSPermissions(Activity activity)
    {
        // True if a rationale should be shown for either SMS permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_SMS))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Like the SMS check, this only reports the rationale flag.
     */
    public static boolean requestLocationPermission(Activity activity)
    {
        // True if a rationale should be shown for either location permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // True if a rationale should be shown for the read storage permission
    public static boolean requestStoragePermission(Activity activity)
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // True if a rationale should be shown for any of the SMS or storage permissions
    public static boolean requestAllPermissions(Activity activity)
    {
        // Location permissions are not part of this check, and one true result is enough.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_SMS) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECEIVE_SMS)|| ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.SEND_SMS)
        		|| ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
