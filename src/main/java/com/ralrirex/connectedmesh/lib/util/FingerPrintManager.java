/*
 * Keeps one JSON record per home in SharedPreferences, keyed by the home id. Each record holds a
 * fingerprint string and a snapshot of the mesh device list. init must run before switchHome,
 * removeHome or either save method, because they use the preferences and editor it sets up.
 * switchHome loads a home's record into memory and checkFingerPrint compares incoming values with
 * it. load copies its devices into the MeshService list, and the save methods copy that list back
 * and persist the record.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

public final class FingerPrintManager {
    private static final String TAG = "FingerPrint";
    private static Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Eagerly created shared instance, although the public constructor still allows separate
     * instances with their own record.
     */
    private static FingerPrintManager instance = new FingerPrintManager();
    public FingerPrintRecord record;
    private SharedPreferences.Editor editor;
    private String fingerPrint;
    private SharedPreferences preferences;

    public FingerPrintManager() {
        this.record = new FingerPrintRecord();
        this.fingerPrint = "";
    }

    public static FingerPrintManager getInstance() {
        return instance;
    }

    public final void init(Context context) {
        this.preferences = context.getSharedPreferences("pl_finger_print", 0);
        this.editor = this.preferences.edit();
        PlLog.d("FingerPrint", "init");
    }

    public final boolean checkFingerPrint(String fingerPrint) {
        // The argument is kept as the last checked value before any comparison. A null argument
        // throws at the equals call below.
        this.fingerPrint = fingerPrint;
        // An all-zero value means the mesh carries no fingerprint
        if (fingerPrint.equals("0000000000000000")) {
            PlLog.d("FingerPrint", "fingerPrint null");
            return false;
        }
        // The match ignores case, so hex digits in either case compare equal.
        if (fingerPrint.equalsIgnoreCase(this.record.fingerPrint)) {
            PlLog.d("FingerPrint", "fingerPrint ok");
            return true;
        }
        PlLog.d("FingerPrint", "fingerPrint fail");
        return false;
    }

    public final void switchHome(String homeId) {
        String str = this.preferences.getString(homeId, "");
        // The stored text is parsed twice, once to test and once to assign.
        if (gson.fromJson(str, FingerPrintRecord.class) != null) {
            this.record = gson.fromJson(str, FingerPrintRecord.class);
        } else {
            // With no parsable stored record, the current record object is reset in place for this
            // home rather than replaced.
            this.record.homeId = homeId;
            this.record.fingerPrint = "";
            this.record.devices.clear();
        }
        PlLog.d("FingerPrint", "initMeshFingerPrint:" + homeId + ", " + gson.toJson(this.record, FingerPrintManager.FingerPrintRecord.class));
    }

    public final void removeHome(String homeId) {
        // The key is overwritten, not removed, and commit writes synchronously.
        this.editor.putString(homeId, "");
        this.editor.commit();
        // The in-memory record is cleared only when it belongs to the removed home.
        if (this.record.homeId.equals(homeId)) {
            this.record.devices.clear();
            this.record.fingerPrint = "";
        }
    }

    public final void load() {
        // The MeshService list object is kept and only its contents are replaced by the saved
        // devices.
        MeshService.getInstance().API_get_list().clear();
        MeshService.getInstance().API_get_list().addAll(this.record.devices);
        PlLog.d("FingerPrint", "load:" + this.record.devices.size() + ", " + MeshService.getInstance().API_get_list().size());
    }

    public final void saveFingerPrint(String fingerPrint) {
        // Nothing is saved until switchHome has set a home id.
        if (this.record.homeId.length() == 0) {
            return;
        }
        this.record.fingerPrint = fingerPrint;
        this.record.devices.clear();
        this.record.devices.addAll(MeshService.getInstance().API_get_list());
        this.editor.putString(this.record.homeId, gson.toJson(this.record, FingerPrintRecord.class));
        this.editor.commit();
        PlLog.d("FingerPrint", "#save:" + gson.toJson(this.record, FingerPrintRecord.class));
    }

    public final void saveIfChanged() {
        // The save is skipped when fingerprinting is off, no home or fingerprint is set, or the
        // mesh list is empty, so an empty list never overwrites a stored snapshot. The fingerprint
        // itself is left unchanged.
        if ((!MeshService.getInstance().enableFingerPrint) || (this.record.homeId.length() == 0) || (this.record.fingerPrint.length() == 0) || (MeshService.getInstance().API_get_list().size() == 0)) {
            return;
        }
        this.record.devices.clear();
        this.record.devices.addAll(MeshService.getInstance().API_get_list());
        this.editor.putString(this.record.homeId, gson.toJson(this.record, FingerPrintRecord.class));
        this.editor.commit();
        PlLog.d("FingerPrint", "+save:" + gson.toJson(this.record, FingerPrintRecord.class));
    }

    public static class FingerPrintRecord {
        /**
         * These defaults are what a fresh record starts from before switchHome fills it.
         */
        public List<DeviceBean> devices = new ArrayList();
        public String fingerPrint = "";
        public String homeId = "";
    }
}
