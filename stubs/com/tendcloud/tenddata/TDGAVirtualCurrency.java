// Stand-in for TalkingData's purchase tracking: logs each charge under the tag TalkingData.
package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Charges are only logged; TalkingData's SDK sends them to its servers.
 */
public class TDGAVirtualCurrency {

    private static final String TAG = "TalkingData";

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
                                       String currencyType, double virtualCurrencyAmount, String paymentType) {
        Log.i(TAG, "onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " " + currencyType
                + " " + virtualCurrencyAmount + " " + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TAG, "onChargeSuccess " + orderId);
    }
}
