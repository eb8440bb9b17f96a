// Stand-in for the JPush SDK: the receiver base class; hands the broadcast events to onRegister/onAliasOperatorResult.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /** The action the app's receiver is declared for in the manifest. */
    public static final String ACTION = "cn.jpush.android.intent.STAND_IN_EVENT";

    public static Intent registerIntent(Context context, String registrationId) {
        return new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("event", "register").putExtra("registration_id", registrationId);
    }

    public static Intent aliasIntent(Context context, JPushMessage message) {
        return new Intent(ACTION).setPackage(context.getPackageName()).putExtra("event", "alias")
                .putExtra("alias", message.getAlias()).putExtra("sequence", message.getSequence())
                .putExtra("error_code", message.getErrorCode());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this stub's own broadcasts get through, and only register and alias events; the
        // JPush receiver also delivers messages, notifications and tag results.
        if (!ACTION.equals(intent.getAction())) return;
        String event = intent.getStringExtra("event");
        if ("register".equals(event)) {
            onRegister(context, intent.getStringExtra("registration_id"));
        } else if ("alias".equals(event)) {
            onAliasOperatorResult(context, new JPushMessage(intent.getStringExtra("alias"),
                    intent.getIntExtra("sequence", 0), intent.getIntExtra("error_code", 0)));
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
