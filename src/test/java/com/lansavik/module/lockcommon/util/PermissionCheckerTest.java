package com.lansavik.module.lockcommon.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView.Cell;

/** The unlock pattern check: only the saved cells in the saved order pass. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionCheckerTest {

    @Test
    public void patternPassesOnlyAsSaved() {
        PermissionChecker checker = new PermissionChecker(RuntimeEnvironment.getApplication());
        List<Cell> saved = Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2), Cell.of(2, 1));
        assertFalse(checker.checkPattern(saved)); // nothing saved yet
        checker.savePattern(saved);
        assertTrue(checker.hasPermission());
        assertTrue(checker.checkPattern(Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2), Cell.of(2, 1))));
        assertFalse(checker.checkPattern(Arrays.asList(Cell.of(2, 1), Cell.of(2, 2), Cell.of(1, 1), Cell.of(0, 0))));
        assertFalse(checker.checkPattern(saved.subList(0, 3)));
        assertFalse(checker.checkPattern(Collections.<Cell>emptyList()));
    }
}
