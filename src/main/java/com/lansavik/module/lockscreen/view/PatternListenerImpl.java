package com.lansavik.module.lockscreen.view;

import com.lansavik.module.lockcommon.util.PermissionChecker;
import com.lansavik.module.lockcommon.view.LockPatternView;
import com.lansavik.module.lockcommon.view.OnPatternListener;

import java.util.List;

/**
 * Checks a drawn pattern against the app lock's: right unlocks; wrong shows it red, clears it
 * after 500 ms and counts a wrong try.
 */
public class PatternListenerImpl implements OnPatternListener {
    private final UnlockScreenWindow window;
    private final Runnable clearPattern = new Runnable() {
        @Override
        public void run() {
            window.patternView.clearPattern();
        }
    };

    public PatternListenerImpl(UnlockScreenWindow window) {
        this.window = window;
    }

    @Override
    public void onPatternStart() {
        window.patternView.removeCallbacks(clearPattern);
        window.removeCallbacks(window.clearHintRunnable);
    }

    @Override
    public void onPatternCleared() {
        window.patternView.removeCallbacks(clearPattern);
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (pattern != null && new PermissionChecker(window.getContext()).checkPattern(pattern)) {
            window.patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            window.notifyUnlocked();
        } else {
            window.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            window.patternView.postDelayed(clearPattern, 500);
            window.onWrongPassword();
            window.postDelayed(window.clearHintRunnable, 1500);
        }
    }
}
