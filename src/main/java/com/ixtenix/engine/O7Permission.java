/*
 * Maps Android runtime permissions to the names the engine uses, with lookups in both directions.
 * It also counts how many times each permission has been requested, storing the count in the
 * engine's SharedPreferences. Each lookup scans every constant and returns null, with a warning
 * log, when none matches.
 */
package com.ixtenix.engine;

import android.Manifest;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.util.Logger;

public enum O7Permission {
    Microphone("Microphone", Manifest.permission.RECORD_AUDIO);

    private static final String PERMISSION_PREFIX_PREF = "O7Permission.";

    private final String enginePermission;
    private final String nativePermission;
    private final String permissionPrefKey;

    private O7Permission(String enginePermission, String nativePermission) {
        this.enginePermission = enginePermission;
        this.nativePermission = nativePermission;
        // The preference key is the prefix plus the Android permission string. For Microphone that
        // gives "O7Permission.android.permission.RECORD_AUDIO".
        this.permissionPrefKey = PERMISSION_PREFIX_PREF + nativePermission;
    }

    public static O7Permission getO7ForNativePermission(String nativePermission) {
        for (O7Permission permission : values()) {
            // equals is called on the constant's field, so a null argument simply matches nothing
            // and falls through to the null return.
            if (permission.nativePermission.equals(nativePermission)) {
                return permission;
            }
        }

        Logger.warning("O7Permission", "No engine permission found for native permission: " + nativePermission);
        return null;
    }

    public static String getEngineForNativePermission(String nativePermission) {
        O7Permission permission = getO7ForNativePermission(nativePermission);
        // An unknown permission gives null here as well.
        return permission != null ? permission.enginePermission : null;
    }

    public static O7Permission getO7ForEnginePermission(String enginePermission) {
        for (O7Permission permission : values()) {
            if (permission.enginePermission.equals(enginePermission)) {
                // Names are compared exactly, so differences in case or spacing do not match.
                return permission;
            }
        }

        Logger.warning("O7Permission", "No native permission found for engine permission: " + enginePermission);
        return null;
    }

    public static String getNativeForEnginePermission(String enginePermission) {
        O7Permission permission = getO7ForEnginePermission(enginePermission);
        return permission != null ? permission.nativePermission : null;
    }
    
    public int getTimesRequested(EngineHelper engineHelper) {
        SharedPreferences preferences = engineHelper.getSharedPreferences();
        // Returns 0 when the permission has never been marked as requested.
        return preferences.getInt(permissionPrefKey, 0);
    }

    public void markPermissionRequested(EngineHelper engineHelper) {
        SharedPreferences.Editor editor = engineHelper.getSharedPreferences().edit();
        int timesRequested = getTimesRequested(engineHelper);
        // The count is read, incremented and written back, so a stored 2 becomes 3. apply updates
        // the in-memory preferences at once and writes to disk asynchronously.
        editor.putInt(permissionPrefKey, ++timesRequested).apply();
    }

    public String getEnginePermission() {
        return enginePermission;
    }

    public String getNativePermission() {
        return nativePermission;
    }

    @Override
    public String toString() {
        return "O7Permission: nativePermission = " + nativePermission + ", enginePermission = " + enginePermission;
    }
}
