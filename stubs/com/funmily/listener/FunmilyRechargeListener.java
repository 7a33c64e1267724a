// Stand-in for the Funmily payment SDK's recharge listener: 0 unpaid, 1 paid.
package com.funmily.listener;

public interface FunmilyRechargeListener {

    void onRecharge(int ActionCode);
}
