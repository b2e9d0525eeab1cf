package cn.fenvatec.app.develop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cn.fenvatec.app.R;
import cn.fenvatec.app.usercenter.UCSettingFragment;
import cn.fenvatec.app.usercenter.UserCentreTest;
import unnamed.Logger2;

/**
 * The developer tools: the app is built as a release (BuildConfig), where the settings offer no
 * developer row and the workstation's avatar no long press, so nothing opens them.
 */
public class DevToolJobsTest extends UserCentreTest {

    @Test
    public void aReleaseBuildOffersNoDeveloperTools() {
        // Everything below assumes a release build; the row count and the missing dev_action row
        // hold only there.
        assertEquals(true, Logger2.isRelease());
        userCentre().findView(R.id.setting_click).performClick();
        UCSettingFragment settings = screen(UCSettingFragment.class);
        // Waits for the exit row so the row count is not read from a list still being filled.
        waitFor(() -> settings.findView(R.id.exit) != null);
        assertEquals(3, settings.getItemCount());
        assertNull(settings.findView(R.id.dev_action));
    }
}
