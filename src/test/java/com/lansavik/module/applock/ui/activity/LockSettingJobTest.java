package com.lansavik.module.applock.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.module.account.PrefsInitializer;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.setting.LockSettingFragmentX;
import com.lansavik.module.lockcommon.util.PermissionChecker;
import me.zhanghai.android.patternlock.PatternView.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The settings screen changes the PIN, switches to a pattern and hides the pattern line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockSettingJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void changePinSwitchToPatternHideItsLine() {
        DisplayHelper.init(app);
        PrefsInitializer.initAll(app);
        AppLockManager locks = AppLockManager.getInstance();
        locks.setNumPassword(app, "1234");
        Intent open = new Intent(app, MajorCommonActivity.class).putExtra("fragmentName", LockSettingFragmentX.class.getName());
        ActivityController<MajorCommonActivity> settings = Robolectric.buildActivity(MajorCommonActivity.class, open).setup();
        MajorCommonActivity page = settings.get();
        TextView summary = page.findViewById(R.id.password_summary);
        assertEquals("Unlocking: " + app.getString(R.string.lock_num_unlock), summary.getText().toString());
        assertFalse(page.findViewById(R.id.track_checkbox).isEnabled()); // no pattern line with a PIN

        page.findViewById(R.id.password).performClick(); // a new PIN, entered twice
        NumLockActivity pin = start(page, NumLockActivity.class);
        type(pin, "5678");
        type(pin, "5678");
        assertEquals("5678", locks.getNumPassword(app));
        assertTrue(pin.isFinishing());

        page.findViewById(R.id.password).performClick(); // then "use a pattern" instead
        pin = start(page, NumLockActivity.class);
        pin.findViewById(R.id.numpwd_bottom).performClick();
        GestureLockActivity pattern = start(pin, GestureLockActivity.class);
        List<Cell> l = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2));
        pattern.patternListener.onPatternDetected(l.subList(0, 3));
        TextView header = pattern.findViewById(R.id.gesturepwd_create_text);
        assertEquals(app.getString(R.string.lock_pattern_incorrect_too_short), header.getText().toString());
        pattern.patternListener.onPatternDetected(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pattern.patternListener.onPatternDetected(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pattern.isFinishing());
        assertTrue(locks.isGestureType(app) && new PermissionChecker(app).checkPattern(l));

        settings.pause().resume(); // back on the settings: pattern, its line can be hidden
        assertEquals(app.getString(R.string.curr_unlock) + app.getString(R.string.lock_pattern_unlock), summary.getText().toString());
        CompoundButton line = page.findViewById(R.id.track_checkbox);
        assertTrue(line.isEnabled() && line.isChecked());
        line.performClick();
        assertFalse(locks.isShowGestureLine(app));
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(NumLockActivity page, String pin) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // keys are taken 200 ms after a clear
        GridView keys = page.findViewById(R.id.lock_grid_view);
        for (char c : pin.toCharArray()) {
            keys.getAdapter().getView(c == '0' ? 10 : c - '1', null, keys).performClick();
        }
    }
}
