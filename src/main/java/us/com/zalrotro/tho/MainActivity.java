/*
 * Runs the Unity game inside an Android activity and connects it to the Funmily login and recharge
 * SDK, TalkingData analytics, the PushGmService notification service, screen-brightness settings,
 * APK download and install, and unpacking of the OBB expansion file. The Unity-facing methods
 * Login, Logout, ExchangeGoods and UpdateRoleInfo only post a Message to `handler`, which does the
 * SDK work on the main looper. Results go back to Unity through UnityPlayer.UnitySendMessage, to
 * the "PlatformSdk" object for login and quit and to "UpdateManager" for download and OBB
 * progress. Login data is filled by RunupListener after the signature check and is read later by
 * Login_FunmilySDK. DownLoadNewApk reports its outcome to `mhandler` by code, and LoadObb uses the
 * obbversion.txt marker and `zipError` to decide whether to unpack again.
 */
package us.com.zalrotro.tho;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.funmily.activity.LoginActivity;
import com.funmily.listener.FunmilyLoginListener;
import com.funmily.listener.FunmilyRechargeListener;
import com.funmily.main.Funmilyframework;
import com.funmily.tools.FParame;
import com.funmily.tools.ScreenSize;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends UnityPlayerActivity {

    // Re-entry guard for openMemberWeb: set to true before the UI task is posted and reset once
    // OpenMemberWeb has run, so a second tap before then is dropped.
    public static boolean showMainButton = false;
    // Set only after CheckLoginSign succeeds. It is static, so it stays true for the new
    // MainActivity instance that the login callback starts.
    private static boolean login = false;
    // Request code passed to requestPermissions in onCreate and matched in
    // onRequestPermissionsResult.
    private static final int WRITE_READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    public static String outpath;
    // Points to the most recently created instance, assigned in onCreate. The login listener, SDK
    // init and recharge calls all use it as their Activity or Context.
    static UnityPlayerActivity unityActivity;
    private static final String TAG = "FunmilySDK";
    // Bundle key that carries the JSON string from ExchangeGoods and UpdateRoleInfo to `handler`.
    private final String dataKey = "Unitydata";
    // Size of the floating SDK button. The 200 default remains whenever the screen density matches
    // no case in initializeBtnSize.
    private int normal_btn_width = 200;
    private int normal_btn_height = 200;

    TDGAAccount account;
    public String obbname;

    // Payload that Login_FunmilySDK sends to Unity as "OnLoginSuccess", holding uid, token,
    // channelid and channel.
    private JSONObject jsonlogin = new JSONObject();
    String uid;
    // Order id of the purchase in progress. PaySDK_FunmilySDK writes it and rechargeListener reads
    // it on success, so a second purchase started before the callback replaces the first id.
    String orderID;

    // Callback set passed to Funmilyframework.Init in InitializeSDK; it receives the SDK's login,
    // server-list and error events.
    FunmilyLoginListener RunupListener = new FunmilyLoginListener() {
        @Override
        public void onUserLogin(String openid, int sid,
                                String runup_time, String runup_sign, String app_id) {

            // Reads the app's manifest meta-data so the "funmily_app_key" value can act as the
            // shared key in the signature check.
            ApplicationInfo info = null;
            try {
                info = unityActivity.getPackageManager()
                        .getApplicationInfo(unityActivity.getPackageName(),
                                PackageManager.GET_META_DATA);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String login_key = info.metaData.getString("funmily_app_key");

            // On a matching signature this records the user, builds the login payload, then opens
            // MainActivity from LoginActivity's context and finishes that login screen.
            if (CheckLoginSign(login_key, openid, sid, runup_time,
                    runup_sign, app_id)) {
                login = true;
                uid = openid;
                try {
                    jsonlogin.put("uid", uid);
                    jsonlogin.put("token", runup_sign);
                    jsonlogin.put("channelid", "hl");
                    jsonlogin.put("channel", "hl");
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
                Intent i = new Intent(LoginActivity._activity,
                        MainActivity.class);
                startActivity(i);
                LoginActivity._activity.finish();
            } else {
                Log.d(TAG, "GAME KEY ERRROR");
            }
        }

        @Override
        public void onLoadingComplete() {
            Log.e(TAG, "onLoadingComplete");
        }

        @Override
        public void SendServerList(TreeMap<Integer, String> serverlist,
                                   Boolean First, int FirstServerid) {
            // On a first login with FirstServerid below 1, the id goes straight to SetServerId. In
            // every other case the received list goes to ShowServerList.
            if (First && FirstServerid < 1) {
                Funmilyframework.SetServerId(FirstServerid);
            } else {

                ShowServerList(serverlist);
            }
        }

        @Override
        public void onError(String msg) {
            Log.e(TAG, "onError : " + msg);
        }

    };

    // Recharge result callback, registered anew before each purchase. Code 0 is logged as a
    // failure, code 1 reports the current orderID to TalkingData as paid, and any other code is
    // ignored.
    private FunmilyRechargeListener rechargeListener = new FunmilyRechargeListener() {
        public void onRecharge(int ActionCode) {
            if (ActionCode == 0) {
                Log.e(TAG, "Recharge false");

            } else if (ActionCode == 1) {
                Log.i(TAG, "Recharge successfully");
                TDGAVirtualCurrency.onChargeSuccess(orderID);

            }
        }
    };

    // screenMode and screenBrightness keep the system values read by BrightnessAdjusting. They are
    // used there for logging and for the mode check.
    private int screenMode;
    private int screenBrightness;
    private static final String TAG_ScreenLuminance = "ScreenLuminance";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be set before InitializeSDK, because Funmilyframework.Init receives unityActivity
        // and the listener uses it later.
        unityActivity = this;

        TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "天火新马funmily");

        // Keeps the display on for as long as this window is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The notification service is started before the permission prompt, so it runs even if the
        // user later declines and the activity finishes.
        StartService();
        // On API 23 and later only the write permission is checked, but both read and write are
        // requested. The answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_READ_EXTERNAL_STORAGE_REQUEST_CODE);
        }

        InitializeSDK();
    }

    // SDK 初始化
    public void InitializeSDK() {

        // The memory class is only logged here.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Log.e(TAG, "MemoryClass: " + activityManager.getMemoryClass());

        try {
            // Any exception from SDK init is printed and swallowed, so the game keeps running with
            // no login callbacks.
            Funmilyframework.Init(unityActivity, RunupListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 返回键
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The first press of Back (repeat count 0) is consumed and sent to Unity as "OnQuitGame",
        // which lets the game decide whether to quit. Held-key repeats and all other keys go on to
        // the Unity player.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            UnityPlayer.UnitySendMessage("PlatformSdk", "OnQuitGame",
                    "Eclipse quit");

            return true;
        }

        return mUnityPlayer.injectEvent(event);
    }

    // Opens the SDK member web page on the UI thread, using showMainButton to drop repeat calls
    // while one is still pending.
    private void openMemberWeb() {
        if (!showMainButton) {
            showMainButton = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Funmilyframework.OpenMemberWeb(unityActivity);
                    Log.e(TAG, "OpenMemberWeb");
                    showMainButton = false;
                }
            });
        }
    }

    // Sizes the button from screen density, then asks the SDK for a movable button with 100 px
    // bottom padding. Height is passed before width, which makes no difference here because the
    // two values are always equal.
    private void ShowMainButton() {

        boolean isCanMove = true;
        initializeBtnSize();
        int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 100;
        Funmilyframework.MainButton(UnityPlayer.currentActivity, isCanMove,
                normal_btn_height, normal_btn_width, paddingLeft,
                paddingTop, paddingRight, paddingBottom);

    }

    // Maps the reported density dpi to a square button size. For example, DENSITY_XHIGH (320)
    // gives 90×90 and DENSITY_LOW gives 34×34. A dpi with no matching case keeps the previous
    // values.
    private void initializeBtnSize() {
        ScreenSize screenSize = ScreenSize.getInstance(this);
        int dpi = screenSize.getDensityDpi();
        switch (dpi) {
            case DisplayMetrics.DENSITY_XXHIGH:
                normal_btn_width = 135;
                normal_btn_height = 135;
                break;
            case DisplayMetrics.DENSITY_TV:
                normal_btn_width = 60;
                normal_btn_height = 60;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                normal_btn_width = 45;
                normal_btn_height = 45;
                break;
            case DisplayMetrics.DENSITY_LOW:
                normal_btn_width = 34;
                normal_btn_height = 34;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                normal_btn_width = 68;
                normal_btn_height = 68;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                normal_btn_width = 90;
                normal_btn_height = 90;
                break;
            case 680:
                normal_btn_width = 200;
                normal_btn_height = 200;
                break;
        }
    }

    // Builds the string app_id + openid + sid + runup_time + login_key, hashes it with
    // FParame.getMD5Str and compares the result exactly with runup_sign. For app_id "7", openid
    // "u1", sid 3, time "100" and key "k", the hashed string is "7u13100k".
    protected static boolean CheckLoginSign(String login_key, String openid,
                                            int sid, String runup_time, String runup_sign, String app_id) {
        String LoginSign = app_id + openid + sid + runup_time + login_key;
        String _sign = FParame.getMD5Str(LoginSign);
        return _sign.equals(runup_sign);
    }

    private void ShowServerList(final TreeMap<Integer, String> serverlist) {

    }


    // 已登录时通知 Unity 登录成功
    public void Login_FunmilySDK() {

        // Sends the payload only once the login callback has verified a signature. Before that the
        // call does nothing, and Unity gets no reply.
        if (login) {
            UnityPlayer.UnitySendMessage("PlatformSdk", "OnLoginSuccess",
                    jsonlogin.toString());
            Log.e(TAG, "Login_FunmilySDK");
        }


    }

    // 账号切换：重新启动应用
    public void SwitchAccount_FunmilySDK() {

        Log.e(TAG, "SwitchAccount_FunmilySDK");

        // Restarts the app from its launcher intent with CLEAR_TOP, so the activity stack above
        // the launch activity is cleared and the user meets the SDK login again.
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent); // 这里重新打开
    }

    // 购买物品
    public void PaySDK_FunmilySDK(String payjson) {

        Log.e(TAG, "PaySDK_FunmilySDK");

        // The order id is "jjdg_" followed by this yyyy/MM/dd/HH:mm:ss timestamp, the current
        // milliseconds, "_" and the product id. It therefore contains slashes and colons.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss");
        String datetime = sDateFormat.format(new java.util.Date());

        try {
            JSONObject jsonObject = new JSONObject(payjson);
            // The JSON must hold chargetype, productId and price. If any key is missing, a
            // JSONException is logged and no recharge starts.
            String coopersalesnumber = jsonObject.getString("chargetype");
            String purchseID = jsonObject.getString("productId");
            String Money = jsonObject.getString("price");
            orderID = "jjdg_" + datetime + System.currentTimeMillis() + "_"
                    + purchseID;
            Log.e(TAG, "商品id是：" + purchseID);
            Log.e(TAG, "coopersalesnumber：" + coopersalesnumber);
            // The listener is registered before Recharge so that the SDK's result callback reaches
            // rechargeListener.
            Funmilyframework.register_recharge_listener(rechargeListener);
            Funmilyframework.Recharge(coopersalesnumber, purchseID, unityActivity);
            // Reports the order to TalkingData with the price as the CNY amount and twice the
            // price as the virtual currency. For example, price "6" gives 6.0 CNY and 12.0
            // currency.
            TDGAVirtualCurrency.onChargeRequest(orderID, purchseID, Double.parseDouble(Money), "CNY", Double.parseDouble(Money) * 2, "天火新马funmily");

        } catch (JSONException e1) {
            Log.e(TAG, e1.toString());
        }

    }

    // 角色信息更新 当已经创角后 序列化发送消息有服务器id 和角色名称角色等级
    private void updateRoleInfo(final String info) {

        // sendtype 1 (character created) and 0 (level up) are only logged. sendtype 2 (enter game)
        // needs serverid, rolename, roleid and rolelevel. It tells the SDK the server and role,
        // then registers the role as a TalkingData account.
        try {
            JSONObject Json = new JSONObject(info);
            if (Json.getInt("sendtype") == 1) {
                Log.e(TAG, "onCreateCharacter");
                Log.e(TAG, "创角serverid是：" + Json.getString("serverid"));
            } else if (Json.getInt("sendtype") == 0) {
                Log.e(TAG, "Levelup");
            } else if (Json.getInt("sendtype") == 2) {
                Log.e(TAG, "进入游戏serverid是：" + Json.getString("serverid"));
                Funmilyframework.SetActionServerId(unityActivity, Json.getString("serverid"));
                Funmilyframework.CreateCharacter(unityActivity,
                        Json.getString("rolename"), Json.getString("roleid"));
                Log.e(TAG, "EnterGame");
                account = TDGAAccount.setAccount(Json.getString("roleid"));
                account.setAccountType(TDGAAccount.AccountType.REGISTERED);
                account.setAccountName(Json.getString("rolename"));
                // rolelevel is read as a string and then parsed, so Unity may send it as a number
                // or as a numeric string.
                account.setLevel(Integer.valueOf(Json.getString("rolelevel")));
                account.setGameServer(Json.getString("serverid"));


            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void Init() {
    }

    // Values of Message.what that `handler` understands. The Unity-facing methods below choose
    // among them.
    static final int Login = 1;
    static final int UpdateInfo = 2;
    static final int PaySDK = 3;
    static final int SwitchAccount = 4;
    // Created while the activity object is being built on the main thread, so handleMessage runs
    // there. This moves SDK calls made from Unity's thread onto the UI thread.
    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case Login:
                    Login_FunmilySDK();
                    break;
                case SwitchAccount:
                    SwitchAccount_FunmilySDK();
                    break;
                case PaySDK:
                    // PaySDK and UpdateInfo read their JSON from the Bundle under dataKey, and the
                    // sending methods store it there.
                    PaySDK_FunmilySDK(msg.getData().getString(dataKey));
                    break;
                case UpdateInfo:
                    updateRoleInfo(msg.getData().getString(dataKey));
                    break;
                default:
                    Log.w(TAG, "unknown message");
                    break;
            }
        }
    };

    // Posts a Login message with no payload. The reply to Unity comes from Login_FunmilySDK, and
    // only when the user is logged in.
    public void Login() {
        Message msg = new Message();
        msg.what = Login;
        handler.sendMessage(msg);
    }

    // Logout goes to SwitchAccount, which restarts the app rather than calling an SDK logout.
    public void Logout() {
        Message msg = new Message();
        msg.what = SwitchAccount;
        handler.sendMessage(msg);
    }

    public void ExchangeGoods(final String json) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(dataKey, json);

        msg.what = PaySDK;
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    public void UpdateRoleInfo(final String json) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString(dataKey, json);

        msg.what = UpdateInfo;
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    public void ShowSDKToolBar() {
        ShowMainButton();
    }

    public void OnClickUserCenter() {

        openMemberWeb();

    }

    public void SDKUpdate() {
    }

    // Receives DownLoadNewApk outcomes on the main thread: 3 means finished (with the path under
    // "msg"), 1 means a non-200 response, 2 means external storage is not mounted, and 4 means an
    // exception. Each failure code shows both a toast and a dialog.
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 3:
                    // 文件下载完毕后提示安装
                    Bundle bundle = msg.getData();
                    String msgString = bundle.getString("msg");
                    System.out
                            .println("mhandler-->handleMessage:======>fileName:"
                                    + msgString);
                    installAPK(msgString);
                    break;
                case 1:
                    System.out
                            .println("mhandler-->handleMessage:======>网络不\ufffd??");
                    Toast.makeText(getApplicationContext(), "网络不\ufffd??", Toast.LENGTH_LONG).show();
                    ShowCustomDialog("下载失败", "网络不\ufffd??");
                    break;
                case 2:
                    System.out
                            .println("mhandler-->handleMessage:======>没有SD\ufffd?");
                    Toast.makeText(getApplicationContext(), "没有SD\ufffd?", Toast.LENGTH_LONG).show();
                    ShowCustomDialog("下载失败", "没有SD\ufffd?");
                    break;
                case 4:
                    System.out
                            .println("mhandler-->handleMessage:======>连接异常");
                    Toast.makeText(getApplicationContext(), "连接异常", Toast.LENGTH_LONG).show();
                    ShowCustomDialog("下载失败", "网络连接异常");
                    break;
            }
        }

    };

    // A null or empty path is only logged. Otherwise a new thread downloads the file, streams size
    // and progress to Unity, and reports the result to mhandler.
    public void DownLoadNewApk(final String path) {
        if (path == null || path.equals("")) {
            System.out
                    .println("UpdateApk-->DownLoadNewApk()======>path 为空");
        } else {
            new Thread() {
                public void run() {
                    System.out.println("======>路径\ufffd?" + path);
                    try {
                        URL url = new URL(path);// 创建连接
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        // Any status other than 200 posts code 1 without reading the body.
                        if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {// 已经安装SD卡
                                // 写入数据
                                System.out.println("获取信息的长\ufffd?:"
                                        + conn.getContentLength());
                                // The download folder "sun" sits at the root of external storage.
                                // mkdir creates only this one level.
                                File file = new File(Environment
                                        .getExternalStorageDirectory()
                                        + "/sun");
                                // 如果不存在则创建目录
                                if (!file.exists()) {
                                    file.mkdir();
                                }
                                // Sends Unity the total size first. HttpURLConnection gives -1
                                // when the server sends no length, and that value is then passed
                                // to Unity as is.
                                UnityPlayer.UnitySendMessage("UpdateManager",
                                        "AndroidToUnityMessCurSize", ""
                                                + conn.getContentLength());// 通知 unity 文件总大小
                                // The local file name is whatever follows the last '/' in the URL.
                                // For example, ".../files/game.apk" is saved as "game.apk".
                                int int_index = path.lastIndexOf("/");
                                String str_name = path.substring(int_index + 1);
                                File cfile = new File(file.getPath(), str_name);
                                // An existing file with that name is reused; FileOutputStream then
                                // truncates it, so an old download is overwritten.
                                if (!cfile.exists()) {
                                    cfile.createNewFile();
                                }
                                InputStream is = conn.getInputStream();
                                FileOutputStream os = new FileOutputStream(
                                        cfile);

                                byte[] buffer = new byte[2 * 1024];
                                int len = 0;
                                int total = 0;
                                // Every chunk of up to 2 KB sends the running byte total to Unity.
                                // A 10 MB file therefore produces about 5,000 messages.
                                while ((len = is.read(buffer)) != -1) {
                                    os.write(buffer, 0, len);
                                    total += len;
                                    UnityPlayer.UnitySendMessage("UpdateManager",
                                            "AndroidToUnityMessTotalSize",
                                            total + "");
                                }
                                is.close();
                                os.flush();
                                os.close();
                                Bundle bundle = new Bundle();
                                android.os.Message message = android.os.Message
                                        .obtain();
                                // 下载完成，进入安装页面
                                message.what = 3;
                                bundle.putString("msg", cfile.getAbsolutePath());
                                message.setData(bundle);
                                mhandler.sendMessage(message);

                            } else {
                                android.os.Message message = android.os.Message
                                        .obtain();
                                message.what = 2;
                                mhandler.sendMessage(message);
                            }
                        } else {
                            android.os.Message message = android.os.Message
                                    .obtain();
                            message.what = 1;
                            mhandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // Every exception, including a failed connection or write, ends up as code
                        // 4.
                        System.out.println("11111======>异常\ufffd?" + e.toString());
                        android.os.Message message = android.os.Message
                                .obtain();
                        message.what = 4;
                        mhandler.sendMessage(message);
                        System.out.println("22222======>异常\ufffd?" + e.toString());
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @SuppressLint("NewApi")
    private void installAPK(String fileName) {
        System.out.println("updateAPK-->installAPK:======>fileName");
        File file = new File(fileName);
        if (file.exists()) {
            int requestCode = 3;
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
            startActivityForResult(intent, requestCode);
        }

    }

    // A null or empty title shows no dialog. Pressing OK tells UpdateManager to cancel the update.
    private void ShowCustomDialog(String title, String content) {
        if (title == null || title.equals("")) {
            // nothing
        } else {
            new AlertDialog.Builder(this).setTitle(title).setMessage(content)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UnityPlayer.UnitySendMessage("UpdateManager",
                                    "AndroidToUnityMessCancel", "cancel");
                        }

                    }).show();
        }
    }

    @SuppressLint("NewApi")
    private void StartService() {
        //判断服务是否已经启动
        if (PushGmService.Instance == null) {
            Intent service = new Intent(this, PushGmService.class);
            startService(service);
        }
    }

    // Forwards the notification request to the running service. If Instance is null, the request
    // is dropped and only a warning is logged.
    @SuppressLint("NewApi")
    public void NotificationMessageBySeconds(int int_id, String title, String content, int seconds) {
        if (PushGmService.Instance != null) {
            Log.i("FunmilySDK", "UpdateApk-->NotificationMessageBySeconds()==>int_id " + int_id);
            PushGmService.Instance.NotificationMessageBySeconds(int_id, title, content, seconds);
        } else {
            Log.w("FunmilySDK", "UpdateApk-->NotificationMessageBySeconds()" +
                    "us.com.zalrotro.tho.PushGmService.Instance == null");
        }
    }

    // Schedules by hour and minute through the service instance. As above, nothing is scheduled
    // while Instance is null.
    @SuppressLint("NewApi")
    public void NotificationMessageByHour(int int_id, String title, String content, int hour, int minutes) {
        if (PushGmService.Instance != null) {
            PushGmService.Instance.NotificationMessageByHour(int_id, title, content, hour, minutes);
            Log.i("FunmilySDK", "UpdateApk==>int_id:" + int_id + "==>title:" + title + "==>content:" + content + "==>hour:" + hour + "==>minutes:" + minutes);
        } else {
            Log.w("FunmilySDK", "UpdateApk-->NotificationMessageByHour()" +
                    "us.com.zalrotro.tho.PushGmService.Instance == null");
        }
    }

    // Cancels the alarm with the given id through the service. It is a no-op with a warning when
    // no instance exists.
    @SuppressLint("NewApi")
    public void StopAlarmById(int int_id) {
        if (PushGmService.Instance != null) {
            PushGmService.Instance.StopAlarmById(int_id);
            Log.i("FunmilySDK", "UpdateApk-->StopAlarmById()==>close id：" + int_id);
        } else {
            Log.w("FunmilySDK", "UpdateApk-->StopAlarmById()" +
                    "us.com.zalrotro.tho.PushGmService.Instance == null");
        }
    }

    // Reads the current mode and brightness, switches automatic brightness to manual, then sets
    // brightness 230 on the 0–255 scale. A missing setting skips everything after the failed read.
    public void BrightnessAdjusting() {
        try {
            // 获取当前屏幕亮度模式
            screenMode = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            Log.i(TAG_ScreenLuminance, "screenMode = " + screenMode);
            // 获取当前亮度
            screenBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            Log.i(TAG_ScreenLuminance, "screenBrightness = " + screenBrightness);
            // 将模式设置成手动调节亮度模式
            if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            // 设置默认屏幕亮度为：230 (0-255)
            setScreenBrightness(230);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    // On API 23 and later without the write-settings grant, this opens the system grant screen and
    // leaves the mode unchanged. The caller must run again after the user allows it.
    private void setScreenMode(int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, value);
        }
    }

    // Set screen brightness
    private void setScreenBrightness(float value) {

        Window mWindow = this.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.screenBrightness = value / 255;
        mWindow.setAttributes(mParams);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
            android.provider.Settings.System.putInt(this.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, (int) value);
        }

    }
    //加载obb资源
    public void LoadObb(String outpath) throws IOException {
        Log.d("FunmilySDK", "load  obb  output====00====" + outpath);

        String versionid = getVersionCode(this.getApplicationContext());
        String packageName = this.getPackageName();
        obbname = "main." + versionid + "." + packageName + ".obb";

        File fileres = new File(outpath + "/assetbundles_android/obbversion.txt");
        if (!fileres.exists()) {
            fileres.getParentFile().mkdirs();
            fileres.createNewFile();
            // Mode "rwd" writes content synchronously. On the new, empty file, seeking to its
            // length puts the version digits at the start.
            RandomAccessFile raf = new RandomAccessFile(fileres, "rwd");
            raf.seek(fileres.length());
            raf.writeBytes(versionid);
            raf.close();

            String FileName = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + packageName + "/"
                    + obbname;
            Log.d("FunmilySDK", "load  obb file path======== " + FileName);

            File file = new File(FileName);
            Log.d("FunmilySDK", "load  obb======== " + file.exists());

            if (file.exists()) {
                File output = new File(outpath + "/");
                unzip(file.toString(), output);
                Log.d("FunmilySDK", "unzip  succ");
                if (isZipError()) {
                    fileres.delete();
                }
            } else {
                fileres.delete();
                Toast.makeText(this, " cant find obb", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Otherwise the marker exists, and its first line is parsed as the unpacked version.
            // The marker must therefore hold a plain integer.
            RandomAccessFile raf = new RandomAccessFile(fileres, "r");
            raf.seek(0);

            int oldVersion = Integer.valueOf(raf.readLine());
            raf.close();

            int newVersion = Integer.valueOf(versionid);

            Log.d("FunmilySDK", "unzip  obbversion.txt is Exists! oldVersion = " + oldVersion + "    newVersion = " + newVersion);
            // A newer app version wipes assetbundles_android, which includes the marker, and then
            // unpacks again. A version that is the same or older skips unpacking and tells Unity
            // to start the update at once.
            if (newVersion > oldVersion) {
                File f = new File(outpath + "/assetbundles_android");
                deleteAllFiles(f);
                String FileName = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + packageName + "/"
                        + obbname;
                Log.d("FunmilySDK", "load  obb file path======== " + FileName);

                File file = new File(FileName);
                Log.d("FunmilySDK", "load  obb======== " + file.exists());

                if (file.exists()) {
                    File output = new File(outpath + "/");
                    unzip(file.toString(), output);
                    Log.d("FunmilySDK", "unzip  succ");

                } else {
                    Toast.makeText(this, " cant find obb", Toast.LENGTH_SHORT).show();
                }
            } else {
                UnityPlayer.UnitySendMessage("UpdateManager", "StartUpdate",
                        "StartUpdate");
            }
        }
    }
    //删除路径
    private void deleteAllFiles(File root) {
        // Deletes everything under root but leaves root itself. For a plain file listFiles returns
        // null, so the recursive call on a file does nothing. Deletion failures are ignored.
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判斷是否存在
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }
    //获取版本信息
    public String getVersionCode(Context context) {
        Log.e("unity", " &&&&&&&&&&&&&&& getVersionCode start");
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String versionCode = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("unity", " &&&&&&&&&&&&&&& getVersionCode 6 " + versionCode);
        return versionCode;
    }
    //授权结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_READ_EXTERNAL_STORAGE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(this, " Permission Allowed", Toast.LENGTH_SHORT).show();
                } else {
                    // permission denied
                    Toast.makeText(this, " Permission Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Set to true by unzip and unzipEntry on failure. Nothing in this class resets it to false, so
    // LoadObb reads it as "any failure so far".
    private boolean zipError = false;

    public boolean isZipError() {
        return zipError;
    }

    public void setZipError(boolean zipError) {
        this.zipError = zipError;
    }
    //解压函数
    public void unzip(String archive, File outputDir) {
        Log.e("Normal", "++++++++++++++++ unzip +++++++++++++");

        Log.d("FunmilySDK", "ZipHelper.unzip() - File: " + archive);
        try (ZipFile zipfile = new ZipFile(archive)) {

            int allFileNumb = zipfile.size();
            int unzipFileNumb = 0;
            int reportedFileNumb = 0;

            for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                unzipEntry(zipfile, entry, outputDir);
                unzipFileNumb++;

                // Progress is sent on every second entry: 2, 4, 6 and so on. With 50 entries, the
                // tenth reports Math.round(10/50*100) = 20, sent as "20.0".
                if (unzipFileNumb > reportedFileNumb + 1) {
                    float step = (float) Math.round((float) unzipFileNumb / allFileNumb * 100);
                    UnityPlayer.UnitySendMessage("UpdateManager", "UpdateObbProgress", String.valueOf(step));
                    reportedFileNumb = unzipFileNumb;
                }
            }
            UnityPlayer.UnitySendMessage("UpdateManager", "StartUpdate",
                    "StartUpdate");
        } catch (Exception e) {
            setZipError(true);
        }
    }

    // Writes one entry. It throws if the entry's canonical path does not lie under outputDir plus
    // a separator, which stops the whole unzip. Directory entries only create the folder.
    private void unzipEntry(ZipFile zipfile, ZipEntry entry, File outputDir)
            throws IOException {

        if (!new File(outputDir, entry.getName()).getCanonicalPath()
                .startsWith(outputDir.getCanonicalPath() + File.separator)) {
            throw new IOException("Entry outside " + outputDir + ": " + entry.getName());
        }
        if (entry.isDirectory()) {
            createDirectory(new File(outputDir, entry.getName()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        // Makes missing parent folders first, because an archive may list a file before its
        // directory entry, or have no directory entry at all.
        if (!outputFile.getParentFile().exists()) {
            createDirectory(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        // A copy failure only sets zipError and lets the loop go on with the next entry. Both
        // streams are closed either way.
        try {
            IOUtils.copy(inputStream, outputStream);
        } catch (Exception e) {
            Log.d("FunmilySDK", "ZipHelper.unzipEntry() - Error: " + e);
            setZipError(true);
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }
    //创建目录
    private void createDirectory(File dir) {
        Log.d("FunmilySDK", "ZipHelper.createDir() - Creating directory: " + dir.getName());
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new RuntimeException("Can't create directory " + dir);
            }
        } else {
            Log.d("FunmilySDK", "ZipHelper.createDir() - Exists directory: " + dir.getName());
        }
    }


}
