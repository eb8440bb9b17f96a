/*
 * Stores group names per mesh in SharedPreferences as JSON keyed by homeid, with one mesh held in
 * memory as current after initMeshGroupNameInfo. pingRespGroupNameCheck queues groups whose
 * reported version differs from the stored one, each with the address to ask. startGroupNameUpdate
 * then asks for the first queued group and waits up to two seconds. onGroupNameChanged stores an
 * answer and moves on, while timeoutTask drops an unanswered group and moves on. init must run
 * first; without it nothing is saved and no timeout is armed.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the group names of each mesh (keyed by homeid hex) in step with the devices. Ping answers
 * report each group's name version; a group whose version differs from the stored one is asked
 * for its name, one group at a time, between startGroupNameUpdate and stopGroupNameUpdate.
 * onGroupManagementStatusChanged reports 1 when a name was stored and 0 when no request is left.
 */
public class GroupNameManagement {
    private static final String TAG = "GroupNameManagement";
    /**
     * Time each name request may take before timeoutTask skips its group.
     */
    private static final int REQUEST_TIMEOUT_MS = 2000;
    private static final GroupNameManagement instance = new GroupNameManagement();

    public static class GroupNameInfo {
        public int groupId;
        public int version;
        public String name = "";
    }

    public static class MeshGroupNameInfo {
        public String homeId = "";
        public List<GroupNameInfo> groupList = new ArrayList<>();
    }

    /**
     * When false, ping reports queue nothing.
     */
    public boolean group_management_enable = true;

    private final Gson gson = new Gson();
    private SharedPreferences preferences;
    private Handler handler;
    private MeshGroupNameInfo current = new MeshGroupNameInfo();
    /** group id to the address of a device that holds the newer name */
    private final LinkedHashMap<Integer, byte[]> pending = new LinkedHashMap<>();
    private boolean updating = false;

    public static GroupNameManagement getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("pl_group_name", Context.MODE_PRIVATE);
        handler = new Handler(Looper.getMainLooper());
    }

    private MeshGroupNameInfo load(String homeId) {
        if (preferences == null || homeId == null) {
            return null;
        }
        // Gson yields null for the empty default, so a mesh with nothing stored gives null.
        return gson.fromJson(preferences.getString(homeId, ""), MeshGroupNameInfo.class);
    }

    private void save() {
        // A mesh with an empty homeId is never written.
        if (preferences != null && current.homeId.length() > 0) {
            preferences.edit().putString(current.homeId, gson.toJson(current)).apply();
        }
    }

    private GroupNameInfo find(int groupId) {
        for (GroupNameInfo info : current.groupList) {
            if (info.groupId == groupId) {
                return info;
            }
        }
        return null;
    }

    public synchronized void initMeshGroupNameInfo(String homeId) {
        MeshGroupNameInfo saved = load(homeId);
        current = saved != null ? saved : new MeshGroupNameInfo();
        current.homeId = homeId;
        pending.clear();
        updating = false;
    }

    /** The stored names of a mesh, or null when it has none. */
    public synchronized MeshGroupNameInfo getMeshGroupNameInfo(String homeId) {
        // The current mesh is served from memory, any other one from preferences.
        return current.homeId.equals(homeId) ? current : load(homeId);
    }

    public synchronized void clearMeshGroupNameInfo(String homeId) {
        if (preferences != null && homeId != null) {
            preferences.edit().remove(homeId).apply();
        }
        // Memory and queue are cleared only for the current mesh; the updating flag stays as it
        // was.
        if (current.homeId.equals(homeId)) {
            current.groupList.clear();
            pending.clear();
        }
    }

    public synchronized void clearMeshGroupNameInfo(String homeId, int groupId) {
        MeshGroupNameInfo info = current.homeId.equals(homeId) ? current : load(homeId);
        if (info == null) {
            return;
        }
        // Walking backwards keeps removals from skipping the element after each removed one.
        for (int i = info.groupList.size() - 1; i >= 0; i--) {
            if (info.groupList.get(i).groupId == groupId) {
                info.groupList.remove(i);
            }
        }
        if (preferences != null && homeId != null) {
            preferences.edit().putString(homeId, gson.toJson(info)).apply();
        }
    }

    /** The version to send with a new name of the group: one above the stored one, within 16 bits. */
    public synchronized int getNextGroupNameVersion(int groupId) {
        GroupNameInfo info = find(groupId);
        // Example: no entry gives 1, stored version 5 gives 6, and 0xFFFF wraps to 0.
        return info == null ? 1 : (info.version + 1) & 0xffff;
    }

    public synchronized void pingRespGroupNameCheck(int groupId, int version, String vAddrHex, String btAddr) {
        if (!group_management_enable) {
            return;
        }
        GroupNameInfo info = find(groupId);
        // A group with no stored entry is always queued; one with a matching version is skipped.
        if (info != null && info.version == version) {
            return;
        }
        byte[] target = Util.hexStringToBytes(vAddrHex);
        // The Bluetooth address is used when the virtual address is not 4 bytes or reads as 0.
        if (target == null || target.length != 4 || Util.byte2int(target) == 0) {
            target = Util.hexStringToBytes(btAddr);
        }
        // The first address reported for a group is kept; later reports do not replace it.
        if (target != null && !pending.containsKey(groupId)) {
            pending.put(groupId, target);
        }
    }

    public synchronized void startGroupNameUpdate() {
        updating = true;
        requestNext();
    }

    public synchronized void stopGroupNameUpdate() {
        updating = false;
        pending.clear();
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    public synchronized void onGroupNameChanged(int groupId, int version, String name) {
        GroupNameInfo info = find(groupId);
        if (info == null) {
            info = new GroupNameInfo();
            info.groupId = groupId;
            current.groupList.add(info);
        }
        info.version = version;
        info.name = name;
        save();
        PlLog.d(TAG, "group " + groupId + " v" + version + ": " + name);
        notifyStatus(1);
        // Only an answer for a queued group advances the queue; other names are stored and
        // reported without starting a request.
        if (pending.remove(groupId) != null) {
            requestNext();
        }
    }

    private void requestNext() {
        if (handler != null) {
            // Cancelling first keeps at most one timeout armed, for the request just sent.
            handler.removeCallbacks(timeoutTask);
        }
        if (!updating) {
            return;
        }
        // An emptied queue is reported with status 0 and no further request is made.
        if (pending.isEmpty()) {
            notifyStatus(0);
            return;
        }
        Map.Entry<Integer, byte[]> next = pending.entrySet().iterator().next();
        // The group id is narrowed to a byte for groupNameGet, so only its low 8 bits are sent.
        MeshService.getInstance().groupNameGet(next.getValue(), (byte) (int) next.getKey());
        if (handler != null) {
            handler.postDelayed(timeoutTask, REQUEST_TIMEOUT_MS);
        }
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Takes the same lock as the public methods, since it changes pending from the main
            // looper.
            synchronized (GroupNameManagement.this) {
                if (!pending.isEmpty()) {
                    // requestNext always asks the first queued group, so the head is the one that
                    // got no answer.
                    Integer skipped = pending.keySet().iterator().next();
                    PlLog.w(TAG, "no name for group " + skipped);
                    pending.remove(skipped);
                }
                requestNext();
            }
        }
    };

    private void notifyStatus(int status) {
        if (MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onGroupManagementStatusChanged(status);
        }
    }
}
