// Stand-in for the Funmily sign-in SDK's login listener.
package com.funmily.listener;

import java.util.TreeMap;

public interface FunmilyLoginListener {

    void onUserLogin(String openid, int sid, String time, String sign, String app_id);

    void onLoadingComplete();

    void SendServerList(TreeMap<Integer, String> serverlist, Boolean First, int FirstServerid);

    void onError(String msg);
}
