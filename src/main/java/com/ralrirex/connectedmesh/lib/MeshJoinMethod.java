package com.ralrirex.connectedmesh.lib;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ralrirex.connectedmesh.lib.util.PlLog;

/**
 * Chooses how the phone joins a mesh: 0 not chosen yet (central, and the app is asked after the
 * welcome), 1 peripheral, 2 central. Detection joins as central and pings all devices; any answer
 * within the detection time selects central, none selects peripheral. The choice is kept.
 */
public class MeshJoinMethod {
    private static final String TAG = "MeshJoinMethod";
    private static final String KEY_JOIN_METHOD = "join_method";
    private static final int DETECT_TIME_MS = 8000;
    private static final MeshJoinMethod instance = new MeshJoinMethod();

    public static int join_method = 0;

    private SharedPreferences preferences;
    private Handler handler;
    private int joinCheckType = 0;
    private int pingCount = 0;

    public static MeshJoinMethod getInstance() {
        return instance;
    }

    public void init(SharedPreferences preferences) {
        this.preferences = preferences;
        handler = new Handler(Looper.getMainLooper());
        join_method = preferences.getInt(KEY_JOIN_METHOD, 0);
    }

    /** 0 when no detection runs, 1 while the trial central join is on. */
    public int getJoinCheckType() {
        return joinCheckType;
    }

    public void joinMeshMethodDetectStart(int delayMs) {
        handler.removeCallbacks(detectTask);
        handler.removeCallbacks(finishTask);
        handler.postDelayed(detectTask, delayMs);
    }

    public void pingReceived() {
        pingCount++;
    }

    private final Runnable detectTask = new Runnable() {
        @Override
        public void run() {
            joinCheckType = 1;
            pingCount = 0;
            MeshService.getInstance().API_central_join_mesh();
            handler.postDelayed(finishTask, DETECT_TIME_MS);
        }
    };

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            joinCheckType = 0;
            join_method = pingCount > 0 ? 2 : 1;
            if (preferences != null) {
                preferences.edit().putInt(KEY_JOIN_METHOD, join_method).apply();
            }
            PlLog.w(TAG, "join method " + join_method + ", ping answers " + pingCount);
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onJoinMethodAutoSelect(1, join_method);
            }
        }
    };
}
