/*
 * Tests of MainActivity's bridge to the Funmily sign-in and payment SDK and to TalkingData, both
 * stubbed here to log their calls. Each test calls the activity's public methods or its
 * RunupListener callbacks, runs the main looper, and compares the lines logged under the tags
 * Unity, Funmily, FunmilySDK and TalkingData.
 */
package us.com.zalrotro.tho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.funmily.activity.LoginActivity;
import com.funmily.main.Funmilyframework;
import com.funmily.tools.FParame;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private final MainActivity activity = Jobs.launch();

    @Test
    public void signedLoginReturnsToGameAndReachesUnity() throws Exception {
        // The SDK's login screen is shown first, so the test can check that an accepted login
        // finishes it.
        Activity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A sign that does not match is logged as an error, and a later Login sends Unity nothing.
        activity.RunupListener.onUserLogin("u1", 5, "1700000000", "not-the-sign", "app");
        assertTrue(Jobs.logs("FunmilySDK").contains("GAME KEY ERRROR"));
        activity.Login();
        Jobs.idle();
        assertTrue(Jobs.logs("Unity").isEmpty());

        // A valid sign is the MD5 of the app id, openid, sid, time and the key string,
        // concatenated in that order.
        String sign = FParame.getMD5Str("app" + "u1" + 5 + "1700000000" + "YOUR_FUNMILY_APP_KEY");
        activity.RunupListener.onUserLogin("u1", 5, "1700000000", sign, "app");
        // An accepted login restarts MainActivity and finishes the login screen. Login then sends
        // Unity OnLoginSuccess as JSON, with the sign as token and the channel hl.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loginScreen.isFinishing());
        activity.Login();
        Jobs.idle();
        String message = Jobs.logs("Unity").get(0);
        assertTrue(message.startsWith("PlatformSdk OnLoginSuccess "));
        JSONObject json = new JSONObject(message.substring("PlatformSdk OnLoginSuccess ".length()));
        assertEquals("u1", json.getString("uid"));
        assertEquals(sign, json.getString("token"));
        assertEquals("hl", json.getString("channel"));
    }

    @Test
    public void firstServerListSetsTheServer() {
        // The first list, with server id 0, passes that id to SetServerId.
        activity.RunupListener.SendServerList(new TreeMap<Integer, String>(), true, 0);
        assertTrue(Jobs.logs("Funmily").contains("SetServerId 0"));
    }

    @Test
    public void logoutRestartsTheApp() {
        activity.Logout();
        Jobs.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Logout restarts MainActivity with CLEAR_TOP, so the activities above it are cleared.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void purchaseChargesAndCountsOnlyWhatIsPaid() {
        // Charge type 7, product gem_60, price 6. Recharge is called, and TalkingData gets a
        // charge request whose order id ends with _gem_60. The stub's unpaid answer is logged as
        // Recharge false.
        activity.ExchangeGoods("{\"chargetype\":\"7\",\"productId\":\"gem_60\",\"price\":\"6\"}");
        Jobs.idle();
        assertTrue(Jobs.logs("Funmily").contains("Recharge 7 gem_60"));
        // Index 1, because index 0 holds a TalkingData line logged before this call.
        String request = Jobs.logs("TalkingData").get(1);
        assertTrue(request.startsWith("onChargeRequest " + activity.orderID + " gem_60 6.0"));
        assertTrue(activity.orderID.endsWith("_gem_60"));
        assertTrue(Jobs.logs("FunmilySDK").contains("Recharge false"));
        // Still only two lines: an unpaid purchase adds no success event.
        assertEquals(2, Jobs.logs("TalkingData").size());

        // Makes the stub answer paid; the flag is reset in finally so that other tests see unpaid.
        Funmilyframework.paid = true;
        try {
            activity.ExchangeGoods("{\"chargetype\":\"7\",\"productId\":\"gem_60\",\"price\":\"6\"}");
            Jobs.idle();
        } finally {
            Funmilyframework.paid = false;
        }
        assertEquals("onChargeSuccess " + activity.orderID, Jobs.logs("TalkingData").get(3));

        // Without a price, the purchase stops before Recharge and before any TalkingData event.
        activity.ExchangeGoods("{\"chargetype\":\"7\",\"productId\":\"gem_90\"}");
        Jobs.idle();
        assertFalse(Jobs.logs("Funmily").contains("Recharge 7 gem_90"));
        assertEquals(4, Jobs.logs("TalkingData").size());
    }

    @Test
    public void enteringTheGameSetsServerCharacterAndAccount() {
        // sendtype 1 and sendtype 0 reach neither the SDK nor TalkingData, so the Funmily log
        // holds only the Init call.
        activity.UpdateRoleInfo("{\"sendtype\":1,\"serverid\":\"3\"}");
        activity.UpdateRoleInfo("{\"sendtype\":0}");
        Jobs.idle();
        assertEquals(Collections.singletonList("Init " + MainActivity.class.getName()), Jobs.logs("Funmily"));

        // sendtype 2 sends the server and the character to Funmily, and the role's name, level and
        // server to TalkingData, all under account r9.
        activity.UpdateRoleInfo("{\"sendtype\":2,\"serverid\":\"3\",\"roleid\":\"r9\",\"rolename\":\"Hero\",\"rolelevel\":\"12\"}");
        Jobs.idle();
        assertEquals(Arrays.asList("SetActionServerId 3", "CreateCharacter Hero r9"), Jobs.logs("Funmily").subList(1, 3));
        assertEquals(Arrays.asList("setAccount r9", "setAccountType r9 REGISTERED", "setAccountName r9 Hero",
                "setLevel r9 12", "setGameServer r9 3"), Jobs.logs("TalkingData").subList(1, 6));
    }

    @Test
    public void userCenterOpensEachTimeAndToolbarFitsTheDensity() {
        MainActivity.showMainButton = false;
        activity.OnClickUserCenter();
        activity.OnClickUserCenter();
        Jobs.idle();
        // Both clicks open the member page; neither is skipped.
        assertEquals(2, Collections.frequency(Jobs.logs("Funmily"), "OpenMemberWeb"));

        activity.ShowSDKToolBar();
        // At the test's default density, the toolbar button is 45 by 45 with a right padding of
        // 100.
        assertTrue(Jobs.logs("Funmily").contains("MainButton true 45 45 0 0 0 100"));
    }

    @Test
    public void backKeyQuitsAndOtherKeysGoToUnity() {
        // Back is consumed and asks Unity to quit. Other keys return false and send nothing to
        // Unity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Collections.singletonList("PlatformSdk OnQuitGame Eclipse quit"), Jobs.logs("Unity"));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(1, Jobs.logs("Unity").size());
    }
}
