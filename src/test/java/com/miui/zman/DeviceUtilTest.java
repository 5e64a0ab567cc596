/*
 * Checks DeviceUtil's build flags as the test host resolves them, and checks that ReflAgent gives
 * false both for a class that does not exist and for a field that the class lacks.
 */
package com.miui.zman;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miui.zman.util.DeviceUtil;
import com.miui.zman.util.ReflectBuilderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void buildFlagsAreReadFromTheHostAndMissingOnesAreFalse() {
        assertTrue(DeviceUtil.IS_STABLE_VERSION);
        assertFalse(DeviceUtil.IS_INTERNATIONAL_BUILD);
        assertFalse(ReflectBuilderUtil.ReflAgent.getClass("miui.os.NoBuild").getStaticFiled("IS_STABLE_VERSION").booleanResult());
        assertFalse(ReflectBuilderUtil.ReflAgent.getClass("miui.os.Build").getStaticFiled("IS_BETA").booleanResult());
    }
}
