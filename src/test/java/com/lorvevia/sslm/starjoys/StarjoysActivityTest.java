/*
 * Calls the activity's GetGameEvent with numbered event types and checks the results. These are
 * SDK calls logged under SJoyMSDK, toasts, dialogs, Umeng results logged under Unity and
 * PushAgent, and Unity messages of the form AppMain.GetSdkEvent(type#payload). Each test launches
 * a fresh activity. Every event is followed by an idle, so callbacks the SDK posts have run before
 * the assertions. Failures are set up on the SDK singleton with failNextLogin, just before the
 * event they should affect. Event payloads are fields joined by '#'.
 */
package com.lorvevia.sslm.starjoys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.view.KeyEvent;

import com.starjoys.msdk.SJoyMSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Unity's GetGameEvent calls into the Starjoys SDK and Umeng push, and what Unity gets back. */
@RunWith(RobolectricTestRunner.class)
public class StarjoysActivityTest {
    /**
     * The message ends with ")" after the token, and loginToken strips it.
     */
    private static final String LOGIN = "AppMain.GetSdkEvent(1#app_id=YOUR_APP_ID&cch_id=YOUR_CCH_ID&token=";

    private StarjoysActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppHost.launch().get();
        // With paid set to false, the pay test expects the failure toast carrying "unpaid".
        SJoyMSDK.getInstance().setPaid(false);
    }

    private void event(int type, String data) {
        activity.GetGameEvent(type, data);
        AppHost.idle();
    }

    private String loginToken() {
        List<String> messages = AppHost.unityMessages();
        // reduce((a, b) -> b) keeps the last matching message, which is the token of the latest
        // login. orElseThrow fails the test when no login was sent.
        String last = messages.stream().filter(m -> m.startsWith(LOGIN)).reduce((a, b) -> b).orElseThrow();
        // Strips the prefix and the closing parenthesis. For example, "...token=abc)" gives "abc".
        return last.substring(LOGIN.length(), last.length() - 1);
    }

    @Test
    public void loginSendsTokenAndModelAndReportsCancelAndLogout() {
        event(1, "");
        assertTrue(loginToken().length() > 0);
        // A successful login also sends event 10 with the device model.
        assertTrue(AppHost.unityMessages().contains("AppMain.GetSdkEvent(10#" + Build.MODEL + ")"));

        SJoyMSDK.getInstance().failNextLogin("login_cancel");
        event(1, "");
        assertEquals("取消登录:\nlogin_cancel", ShadowToast.getTextOfLatestToast());
        // A cancel code shows its own toast and also tells Unity with event 2. The "network"
        // failure below only shows a toast.
        assertTrue(AppHost.unityMessages().contains("AppMain.GetSdkEvent(2#login_cancel)"));

        SJoyMSDK.getInstance().failNextLogin("network");
        event(1, "");
        assertEquals("登录失败:\nnetwork", ShadowToast.getTextOfLatestToast());

        SJoyMSDK.getInstance().logoutFromSdkUi();
        AppHost.idle();
        // A logout started from the SDK's own UI reaches Unity as event 5 with an empty payload.
        assertTrue(AppHost.unityMessages().contains("AppMain.GetSdkEvent(5#)"));
    }

    @Test
    public void switchSendsNewTokenAndCancelShowsNoToast() {
        event(1, "");
        String first = loginToken();
        event(2, "");
        // Event 2 switches accounts and sends a new login message whose token differs from the
        // first.
        assertNotEquals(first, loginToken());

        SJoyMSDK.getInstance().failNextLogin("switch_cancel");
        // The message count is taken before the cancelled switch, so the test can show that the
        // switch added nothing.
        int sent = AppHost.unityMessages().size();
        event(2, "");
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(sent, AppHost.unityMessages().size());
    }

    @Test
    public void payHandsTheNineFieldsToTheSdkAndShortDataPaysNothing() {
        // The fields map in order to money, order_no, order_name, order_ext, role_id, role_name,
        // role_level, server_id and server_name. The logged map prints its keys sorted.
        event(3, "6#o1#Gem#x#r1#Bob#3#s1#S1");
        assertEquals(List.of("userPay {money=6, order_ext=x, order_name=Gem, order_no=o1, role_id=r1, role_level=3,"
                + " role_name=Bob, server_id=s1, server_name=S1}"), payLogs());
        assertEquals("支付失败:\nunpaid", ShadowToast.getTextOfLatestToast());

        // Eight fields instead of nine give the length toast, and the payLogs count stays at 1, so
        // the SDK was not called.
        event(3, "6#o1#Gem#x#r1#Bob#3#s1");
        assertEquals("充值数据长度错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, payLogs().size());
    }

    private static List<String> payLogs() {
        return AppHost.logs("SJoyMSDK").stream().filter(m -> m.startsWith("userPay")).toList();
    }

    @Test
    public void exitAndBackAskTheSdkToConfirmAndCancelKeepsTheGame() {
        event(4, "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the exit confirmation without finishing the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(activity.isFinishing());

        // The back key is consumed (onKeyDown returns true) and opens the same confirmation
        // instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void roleReportSkipsIndicesFiveAndSixAndShortDataMakesNoCall() {
        // Eleven fields: 0 to 4 fill roleId, roleName, roleLevel, serverId and serverName. The two
        // "u" fields at indices 5 and 6 appear nowhere. Fields 7 to 10 fill balance, vip,
        // partyName and extra.
        event(6, "r1#Bob#3#s1#S1#u#u#100#2#Guild#ext");
        assertEquals(List.of("roleEnterGame {balance=100, extra=ext, partyName=Guild, roleId=r1, roleLevel=3,"
                + " roleName=Bob, serverId=s1, serverName=S1, vip=2}"), AppHost.logs("SJoyMSDK").stream()
                .filter(m -> m.startsWith("role")).toList());

        // Event 5 with only nine fields shows the role length toast and logs no roleCreate call.
        event(5, "r1#Bob#3#s1#S1#u#u#100#2");
        assertEquals("role 数据长度错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AppHost.logs("SJoyMSDK").stream().anyMatch(m -> m.startsWith("roleCreate")));
    }

    @Test
    public void channelIdComesFromTheAppConfigAndItsAbsenceShowsAToast() throws Exception {
        event(8, "");
        assertTrue(AppHost.unityMessages().contains("AppMain.GetSdkEvent(8#YOUR_CCH_ID)"));

        // Removing the channel-id meta-data from the package info makes the next event 8 fail its
        // lookup, so it shows a toast instead of sending.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove(SJoyMSDK.META_CCH_ID);
        event(8, "");
        assertEquals("游戏参数获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceModelIsSent() {
        event(10, "");
        // The exact one-element list also shows that launching sent nothing to Unity before this
        // event.
        assertEquals(List.of("AppMain.GetSdkEvent(10#" + Build.MODEL + ")"), AppHost.unityMessages());
    }

    private static String last(String tag) {
        List<String> logs = AppHost.logs(tag);
        // The latest message under the tag; it throws when the tag has no messages.
        return logs.get(logs.size() - 1);
    }

    @Test
    public void tagsAreAddedDeletedAndCleared() {
        event(21, "1#vip");
        event(21, "1#gold");
        // "1#" adds a tag, "2#" deletes one and "3" clears all. The returned tag list is sorted,
        // so gold precedes vip although vip was added first.
        assertEquals("注册标签成功 ： {\"operation\":\"add\",\"changed\":true,\"tags\":[\"gold\",\"vip\"]}", last("Unity"));
        event(21, "2#vip");
        assertEquals("删除标签成功 ： {\"operation\":\"delete\",\"changed\":true,\"tags\":[\"gold\"]}", last("Unity"));
        event(21, "3");
        assertEquals("删除所有标签成功 ： {\"operation\":\"reset\",\"changed\":true,\"tags\":[]}", last("Unity"));
    }

    @Test
    public void aliasesOfTypeLorveviaAreSetExclusivelyAddedAndRemoved() {
        event(22, "1#alpha");
        // "1#name" replaces every alias of this type, while SetUmengAlias adds one. That is why
        // gamma ends up alone after alpha and beta.
        assertTrue(AppHost.logs("Unity").contains("set umeng alias umique success ： aliases of LORVEVIA: [alpha]"));
        activity.SetUmengAlias("beta");
        AppHost.idle();
        assertTrue(AppHost.logs("Unity").contains("add alias success ： aliases of LORVEVIA: [alpha, beta]"));
        event(22, "1#gamma");
        assertTrue(AppHost.logs("Unity").contains("set umeng alias umique success ： aliases of LORVEVIA: [gamma]"));

        event(22, "1");
        // "1" with no name logs a parameter error and makes no alias call.
        assertEquals("set umeng alias parameter is wrong1", last("Unity"));
        event(22, "2#gamma");
        assertEquals("delete alias success ： aliases of LORVEVIA: []", last("Unity"));
    }

    @Test
    public void zeroTurnsPushOffAndAnyOtherValueOn() {
        event(23, "0");
        assertEquals("push enabled: false", last("PushAgent"));
        assertEquals(" disable umeng push success ", last("Unity"));
        // Only "0" disables push; the empty string, like any other value, enables it.
        event(23, "");
        assertEquals("push enabled: true", last("PushAgent"));
        assertEquals(" enable umeng push success ", last("Unity"));
    }
}
