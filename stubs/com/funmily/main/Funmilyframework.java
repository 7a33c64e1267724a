// Stand-in for the Funmily sign-in and payment SDK, which is not rebuilt here: each call is
// logged under the tag Funmily. Recharge answers as a store does, later on the main looper:
// unpaid (0), and paid (1) only while paid is set, which a test's own code alone does.
package com.funmily.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.funmily.listener.FunmilyLoginListener;
import com.funmily.listener.FunmilyRechargeListener;

public class Funmilyframework {

    private static final String TAG = "Funmily";
    public static boolean paid = false;
    private static FunmilyRechargeListener rechargeListener;

    public static void Init(Activity activity, FunmilyLoginListener listener) {
        Log.i(TAG, "Init " + activity.getClass().getName());
    }

    public static void SetServerId(int serverId) {
        Log.i(TAG, "SetServerId " + serverId);
    }

    public static void OpenMemberWeb(Activity activity) {
        Log.i(TAG, "OpenMemberWeb");
    }

    public static void MainButton(Activity activity, boolean isCanMove, int height, int width,
                                  int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        Log.i(TAG, "MainButton " + isCanMove + " " + height + " " + width + " " + paddingLeft + " "
                + paddingTop + " " + paddingRight + " " + paddingBottom);
    }

    public static void register_recharge_listener(FunmilyRechargeListener listener) {
        rechargeListener = listener;
    }

    public static void Recharge(String chargetype, String productId, Activity activity) {
        Log.i(TAG, "Recharge " + chargetype + " " + productId);
        final FunmilyRechargeListener listener = rechargeListener;
        final int code = paid ? 1 : 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRecharge(code);
            }
        });
    }

    public static void SetActionServerId(Activity activity, String serverId) {
        Log.i(TAG, "SetActionServerId " + serverId);
    }

    public static void CreateCharacter(Activity activity, String roleName, String roleId) {
        Log.i(TAG, "CreateCharacter " + roleName + " " + roleId);
    }
}
