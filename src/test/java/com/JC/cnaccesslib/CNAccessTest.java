/*
 * Robolectric tests of the game-facing CNAccess API and the start-up classes MyApp and
 * LaunchActivity. launch and startGame start LaunchActivity and build a CNAccess bound to the
 * game's activity, and logged searches the messages ShadowLog captured for one tag. The tests
 * cover OAID lookup at app start, LaunchActivity's task-root check, the phone-state permission
 * sequence, and event logging under the AppLog tag. They also cover WeChat registration and
 * authorization, with and without the client installed.
 */
package com.JC.cnaccesslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CNAccessTest {
    /**
     * The Robolectric application cast to MyApp; the cast throws unless the application is a
     * MyApp.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private CNAccess startGame() {
        // InitActivity runs after the launcher activity is up, the same order GameExample uses.
        launch();
        CNAccess access = new CNAccess();
        access.InitActivity();
        return access;
    }

    /**
     * True when any captured message under tag contains text as a substring.
     */
    private boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appStartGivesTheDeviceOaid() {
        // onCreate is run again by hand after ANDROID_ID is written, so the id is looked up with
        // this value present. GetOaid must then give exactly that value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        app.onCreate();
        assertEquals("a1b2c3", new CNAccess().GetOaid());
    }

    @Test
    public void deviceWithoutOaidGivesEmpty() {
        // Both the static MiitHelper.oaid and ANDROID_ID are cleared, so no id is found. GetOaid
        // then gives "" rather than null, and INIT_ERROR_DEVICE_NOSUPPORT is logged under
        // OnIdsAvalid.
        MiitHelper.oaid = null;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        app.onCreate();
        assertEquals("", new CNAccess().GetOaid());
        assertTrue(logged("OnIdsAvalid", "INIT_ERROR_DEVICE_NOSUPPORT"));
    }

    @Test
    public void launchActivityStaysAsTaskRootAndFinishesOtherwise() {
        // Under Robolectric the first activity is its task's root, so it stays.
        assertFalse(launch().isFinishing());

        ActivityController<LaunchActivity> second = Robolectric.buildActivity(LaunchActivity.class);
        // Marking the second activity as not the task root before create is enough; create alone
        // leaves it finishing.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
    }

    @Test
    public void initActivityFindsUnitysActivity() {
        CNAccess access = startGame();
        // InitActivity picks up the very object held in UnityPlayer.currentActivity.
        assertSame(UnityPlayer.currentActivity, access.getActivity());
    }

    @Test
    public void phoneStateIsRequestedOnlyAfterARefusal() {
        CNAccess access = startGame();
        ShadowActivity activity = shadowOf(access.getActivity());

        // A request before any check asks for nothing, and the check returns false while the
        // permission is not granted. The next request then asks for READ_PHONE_STATE with
        // REQUEST_READ_PHONE_STATE as its code. After the grant, the check turns true.
        access.RequestReadPhoneStatePermission();
        assertNull(activity.getLastRequestedPermission());

        assertFalse(access.IsReadPhoneStatePermission());
        access.RequestReadPhoneStatePermission();
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals(CNAccess.REQUEST_READ_PHONE_STATE, request.requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(access.IsReadPhoneStatePermission());
    }

    @Test
    public void rangerLogsThroughAppLog() {
        CNAccess access = startGame();
        // The app id and channel appear in AppLog output as "appid=164000 channel=taptap". Each
        // RangerLog name becomes an event whose params carry it as "logname", and a
        // "gender":"female" value also shows up under AppLog.
        access.InitRanger("164000", "taptap", true);
        access.RangerLog("level_up");
        assertTrue(logged("AppLog", "appid=164000 channel=taptap"));
        assertTrue(logged("AppLog", "name=level_up params={\"logname\":\"level_up\"}"));
        assertTrue(logged("AppLog", "\"gender\":\"female\""));
    }

    @Test
    public void wechatRegistersAgainOnRefreshAndToastsWhenNotInstalled() {
        CNAccess access = startGame();
        access.regToWx("wx0123456789abcdef");
        // regToWx registers exactly one receiver for this refresh action. Sending it and idling
        // the main looper runs that receiver, which logs "onReceive: _id" under
        // UnityPlayerActivity.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        List<?> receivers = shadowOf(app).getReceiversForIntent(refresh);
        assertEquals(1, receivers.size());
        app.sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("UnityPlayerActivity", "onReceive: _id"));

        // No WeChat package is installed in this test, so authorization ends in the toast text
        // checked below.
        access.wxAuthorization();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authRequestLeavesThroughTheSdkWhenWechatIsInstalled() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package is installed with WECHAT_CERTIFICATE as its only signature before startGame
        // and regToWx run.
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        CNAccess access = startGame();
        access.regToWx("wx0123456789abcdef");
        access.wxAuthorization();
        // With the client present, the auth request leaves as an activity start to the WeChat
        // package. It carries scope "snsapi_userinfo" and the app id in the message content extra,
        // and no toast is shown.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("weixin://sendreq?appid=wx0123456789abcdef", sent.getStringExtra("_mmessage_content"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** WeChat's public signing certificate, as the OpenSDK checks it. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";
}
