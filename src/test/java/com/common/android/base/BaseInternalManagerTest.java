/*
 * Tests the local value helpers of BaseInternalManager. An empty preference write leaves the old
 * value in place. File values are read back with line breaks removed. A lookup in the
 * commonKeyExtra object of the JSON stored in the common_key file gives an empty string when the
 * key is missing or the content is not JSON.
 */
package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.android.base.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseInternalManagerTest {

    @Test
    public void sharedPreferencesKeepOldValueOnEmpty() {
        assertNull(BaseInternalManager.getLocalValueFromSP("user"));
        BaseInternalManager.saveLocalValueToSP("user", "u1");
        BaseInternalManager.saveLocalValueToSP("user", "");
        assertEquals("u1", BaseInternalManager.getLocalValueFromSP("user"));
    }

    @Test
    public void filesAndCommonKey() {
        assertNull(BaseInternalManager.getLocalValueFromFile("config"));
        BaseInternalManager.saveLocalValueToFile("config", "first");
        // A second save replaces the first, and the newline is dropped on read: "a\nb" comes back
        // as "ab".
        BaseInternalManager.saveLocalValueToFile("config", "a\nb");
        assertEquals("ab", BaseInternalManager.getLocalValueFromFile("config"));

        // Before any common_key file exists the lookup gives an empty string, unlike the raw file
        // read, which gives null.
        assertEquals("", BaseInternalManager.getCommonKeyExtraValueByKey("channel"));
        BaseInternalManager.saveLocalValueToFile("common_key", "{\"commonKeyExtra\":{\"channel\":\"gp\"}}");
        assertEquals("gp", BaseInternalManager.getCommonKeyExtraValueByKey("channel"));
        assertEquals("", BaseInternalManager.getCommonKeyExtraValueByKey("other"));
        // Text that is not JSON also yields an empty string rather than an exception.
        BaseInternalManager.saveLocalValueToFile("common_key", "not json");
        assertEquals("", BaseInternalManager.getCommonKeyExtraValueByKey("channel"));
    }
}
