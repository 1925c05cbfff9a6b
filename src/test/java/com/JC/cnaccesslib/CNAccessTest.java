package com.JC.cnaccesslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private CNAccess startGame() {
        launch();
        CNAccess access = new CNAccess();
        access.InitActivity();
        return access;
    }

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
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        app.onCreate();
        assertEquals("a1b2c3", new CNAccess().GetOaid());
    }

    @Test
    public void deviceWithoutOaidGivesEmpty() {
        MiitHelper.oaid = null;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        app.onCreate();
        assertEquals("", new CNAccess().GetOaid());
        assertTrue(logged("OnIdsAvalid", "INIT_ERROR_DEVICE_NOSUPPORT"));
    }

    @Test
    public void launchActivityStaysAsTaskRootAndFinishesOtherwise() {
        assertFalse(launch().isFinishing());

        ActivityController<LaunchActivity> second = Robolectric.buildActivity(LaunchActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
    }

    @Test
    public void initActivityFindsUnitysActivity() {
        CNAccess access = startGame();
        assertSame(UnityPlayer.currentActivity, access.getActivity());
    }

    @Test
    public void phoneStateIsRequestedOnlyAfterARefusal() {
        CNAccess access = startGame();
        ShadowActivity activity = shadowOf(access.getActivity());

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
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        List<?> receivers = shadowOf(app).getReceiversForIntent(refresh);
        assertEquals(1, receivers.size());
        app.sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("UnityPlayerActivity", "onReceive: _id"));

        access.wxAuthorization();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
