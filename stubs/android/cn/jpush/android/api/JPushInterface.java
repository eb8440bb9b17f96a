// Stand-in for the JPush SDK: no push server; registration and alias results go to the app's receiver by broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {

    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /** Gives the device a registration id (kept across starts) and reports it through onRegister. */
    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registration_id", id).apply();
        }
        if (debug) Log.d("JPushInterface", "registration id " + id);
        context.sendBroadcast(JPushMessageReceiver.registerIntent(context, id));
    }

    /** Accepts the alias at once and reports it through onAliasOperatorResult. */
    public static void setAlias(Context context, int sequence, String alias) {
        if (debug) Log.d("JPushInterface", "alias " + alias);
        context.sendBroadcast(JPushMessageReceiver.aliasIntent(context, new JPushMessage(alias, sequence, 0)));
    }
}
