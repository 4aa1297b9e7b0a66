/*
 * Checks that a default Robolectric device reports no notch and zero sizes through both DeviceInfo
 * and AndroidOsUtil. It then changes the manufacturer and shows that AndroidOsUtil's switch check
 * reads a secure setting, while the reported size stays zero.
 */
package com.dalrolio.plugin.tools.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.android.os.utils.AndroidOsUtil;
import com.dalrolio.twdsaw.gp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void defaultDeviceHasNoNotch() {
        // Robolectric runs MainActivity through its full setup, so every notch call below gets a
        // live Activity and its ContentResolver.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceInfo info = DeviceInfo.getInstance();

        assertFalse(info.hasNotchInScreen(activity));
        assertEquals(0, info.getNotchOPPOHeight(activity));
        assertEquals(0, info.getNotchHwHeight(activity));
        assertEquals(0, info.getNotchXiaoMiHeight(activity));
        assertEquals(0, info.getNotchXiaoMiWidth(activity));
        assertFalse(AndroidOsUtil.hasNotchInScreen(activity));
        assertArrayEquals(new int[]{0, 0}, AndroidOsUtil.getNotchSize(activity));
        assertFalse(AndroidOsUtil.isNotchSwitchOpen(activity));

        // A vendor's own switch is read from its setting.
        ShadowBuild.setManufacturer("HUAWEI");
        // Writing 1 under this key is what turns the switch check true below. The size still reads
        // {0, 0}, so an open switch alone gives no notch size.
        Settings.Secure.putInt(activity.getContentResolver(), "display_notch_status", 1);
        assertTrue(AndroidOsUtil.isNotchSwitchOpen(activity));
        assertArrayEquals(new int[]{0, 0}, AndroidOsUtil.getNotchSize(activity));
    }
}
