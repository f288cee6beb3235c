/*
 * Robolectric tests of ThirdPushManager's per-brand push setup, run against the SDK stubs and an
 * AppServer for the push server address. Each test sets Build's brand and starts MainActivity,
 * then checks that the matching SDK was registered, that any token was stored in MMKV and that a
 * binding reached the server. The stubs keep their state in SharedPreferences files named per SDK,
 * which the tests read to see what was turned on or stored. A fresh server is created before each
 * test and stopped after it.
 */
package com.elnora.ydp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;

import com.ckr.common.util.MMKVHelper;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.R;
import com.elnora.ydp.server.AppServer;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThirdPushManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startTheServer() throws Exception {
        server = new AppServer(app.getString(R.string.push_server_url));
    }

    @After
    public void stopTheServer() {
        server.stop();
    }

    /**
     * The brand must be set before setup, because MainActivity's onCreate registers push for the
     * current brand.
     */
    private void start(String brand) {
        ShadowBuild.setBrand(brand);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Opens the same SharedPreferences file a stub writes to; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences sdk(String name) {
        return app.getSharedPreferences(name, 0);
    }

    /**
     * Waits up to 5000 ms for the next binding: a map of the posted form fields, or null if none
     * arrived.
     */
    private Map<String, String> binding() throws InterruptedException {
        return server.nextBinding(5000);
    }

    /**
     * For OPPO, vivo and Honor, the SDK's token is stored under third_push_token and also sent as
     * all three fields: cid, encryptMobile and brandId.
     */
    private void assertTheSdkTokenIsStoredAndBound(String brand, String sdk) throws Exception {
        start(brand);
        String token = sdk(sdk).getString("token", null);
        assertEquals(token, MMKVHelper.getString("third_push_token"));
        Map<String, String> binding = binding();
        assertEquals(token, binding.get("cid"));
        assertEquals(token, binding.get("encryptMobile"));
        assertEquals(token, binding.get("brandId"));
    }

    @Test
    public void oppoStoresAndBindsItsRegisterId() throws Exception {
        assertTheSdkTokenIsStoredAndBound("OPPO", "heytap_push");
    }

    @Test
    public void vivoStoresAndBindsItsRegId() throws Exception {
        assertTheSdkTokenIsStoredAndBound("vivo", "vivo_push");
    }

    @Test
    public void honorStoresAndBindsItsPushToken() throws Exception {
        assertTheSdkTokenIsStoredAndBound("HONOR", "honor_push");
    }

    @Test
    public void huaweiBindsItsIdAndToken() throws Exception {
        start("HUAWEI");
        Map<String, String> binding = binding();
        // Huawei sends the HMS id as cid, an empty encryptMobile and the HMS token as brandId, and
        // it turns auto-init on.
        assertEquals(sdk("hms_push").getString("id", null), binding.get("cid"));
        assertEquals("", binding.get("encryptMobile"));
        assertEquals(sdk("hms_push").getString("token", null), binding.get("brandId"));
        assertTrue(sdk("hms_push").getBoolean("auto_init", false));
    }

    @Test
    public void xiaomiRegistersOnlyInTheMainProcessAndEnablesPush() {
        start("Xiaomi");
        assertTrue(sdk("mipush").getBoolean("registered", false));
        assertTrue(sdk("mipush").getBoolean("on", false));

        // Clears the stub's state and fakes a process list holding only a :push process, so the
        // current process no longer looks like the main one; registration is then skipped, but
        // push is still turned on.
        sdk("mipush").edit().clear().commit();
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = app.getPackageName() + ":push";
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(other));
        ThirdPushManager.registerPush(app);
        assertFalse(sdk("mipush").getBoolean("registered", false));
        assertTrue(sdk("mipush").getBoolean("on", false));
    }

    @Test
    public void lgTouchesNoPushSdk() throws Exception {
        start("lg");
        // lg leaves Getui off, stores no token and sends no binding within 500 ms.
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
        assertNull(MMKVHelper.getString("third_push_token"));
        assertNull(server.nextBinding(500));
    }

    @Test
    public void anyOtherBrandTurnsGetuiOn() {
        start("samsung");
        assertTrue(PushManager.getInstance().isPushTurnedOn(app));
    }

    @Test
    public void aVivoManifestErrorReachesTheCaller() {
        // Removes com.vivo.push.app_id from the app's meta-data, then registers as vivo; the
        // stub's checkManifest failure must reach the caller as a RuntimeException.
        start("robolectric");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.vivo.push.app_id");
        ShadowBuild.setBrand("vivo");
        assertThrows(RuntimeException.class, () -> ThirdPushManager.registerPush(app));
    }

    @Test
    public void disablePushTurnsEachBrandsSdkOff() {
        start("robolectric");
        // Pairs each brand, in lower case, with its stub's SharedPreferences name; together with
        // the upper-case brands above, this shows that brand matching ignores case.
        String[][] brands = {{"huawei", "hms_push"}, {"xiaomi", "mipush"}, {"oppo", "heytap_push"},
                {"vivo", "vivo_push"}, {"honor", "honor_push"}, {"samsung", "getui_push"}};
        for (String[] brand : brands) {
            ShadowBuild.setBrand(brand[0]);
            ThirdPushManager.registerPush(app);
            // The brand is the assertion message, so a failure names the brand.
            assertTrue(brand[0], sdk(brand[1]).getBoolean("on", false));
            ThirdPushManager.disablePush(app);
            assertFalse(brand[0], sdk(brand[1]).getBoolean("on", false));
        }
    }

    @Test
    public void theDefaultBrandBindsTheStoredIdsUnderTheirOwnNamesAndNothingWhenNoneIsStored() throws Exception {
        start("samsung");
        // With nothing stored under cid or brandId, bindPush sends nothing within 500 ms.
        ThirdPushManager.bindPush();
        assertNull(server.nextBinding(500));

        // The default brand reads the MMKV keys cid and brandId and sends them under the same
        // names, with an empty encryptMobile.
        MMKVHelper.putString("cid", "getui-cid");
        MMKVHelper.putString("brandId", "brand-id");
        ThirdPushManager.bindPush();
        Map<String, String> binding = binding();
        assertEquals("getui-cid", binding.get("cid"));
        assertEquals("", binding.get("encryptMobile"));
        assertEquals("brand-id", binding.get("brandId"));
    }
}
