package com.common.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.common.android.TestApps;
import com.common.android.base.application.BaseApplication;
import com.common.android.utils.CustomActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppStartTest {

    @Test
    public void activitiesAreTracked() {
        CustomActivityManager manager = CustomActivityManager.getInstance();
        ActivityController<TestApps.MainActivity> main = TestApps.startMainActivity();
        assertSame(main.get(), manager.getMainActivity());
        assertSame(main.get(), manager.getTopActivity());
        ActivityController<TestApps.OtherActivity> other = Robolectric.buildActivity(TestApps.OtherActivity.class).setup();
        assertSame(other.get(), manager.getTopActivity());
        assertSame(main.get(), manager.getMainActivity());
        assertEquals(2, manager.getActivityCounter());
    }
}
