/*
 * Lets the user draw a gesture pattern to create, change or re-enter the app lock password, moving
 * through a small set of stages. onCreate reads whether this is a first run and whether a lock is
 * already configured. onInitView then picks the starting stage: ConfirmOld when the intent's
 * lock_action is 1, SettingNew when a lock exists, otherwise Introduction. The pattern listener
 * advances stages as patterns are drawn, and setStage updates the header, the footer link and the
 * view's display mode. saveNewPassword stores a confirmed pattern and finishes, and the current
 * stage and first chosen pattern are kept across recreation in the saved instance state.
 */
package com.lansavik.module.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavik.general.helper.BusHelper;
import com.lansavik.majorui.MajorActivity;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.callbacks.CompleteListener;
import com.lansavik.module.applock.lockutil.AppLockManager;
import com.lansavik.module.applock.service.HookService;
import com.lansavik.module.applock.view.UnlockWindow;
import com.lansavik.module.lockcommon.util.PermissionChecker;
import com.lansavik.module.lockcommon.util.Toaster;
import com.lansavik.module.lockcommon.view.LockPatternView;
import com.lansavik.sta.analytics.ProxyHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码界面
 */
public class GestureLockActivity extends MajorActivity {
	/**
	 * Taken from the TRUE_FIRST intent extra; it selects the black theme and, with
	 * isPasswordUnset, decides whether leaving is allowed.
	 */
	boolean isFirstRun;//是否第一次运行
	private LockPatternView lockPatternView;
	/**
	 * 手势密码点
	 */
	protected List<LockPatternView.Cell> chosenPattern = null;
	/**
	 * 页面显示状态
	 */
	private Stage stage = Stage.Introduction;
	
	/**
	 * Read from the lock_action extra, -1 when absent; only the value 1 changes anything, by
	 * starting in ConfirmOld.
	 */
	private int lockAction;
	/**
	 * True when no lock was configured when the screen was created; it picks the title and, on a
	 * first run, blocks the back key.
	 */
	private boolean isPasswordUnset;

	/**
	 * Posted with a 200 ms delay by resetPatternDelayed and cancelled when a new stroke starts or
	 * the pattern clears, so a fresh drawing is not wiped mid-gesture.
	 */
	private Runnable clearPatternRunnable = new Runnable() {
		@Override
		public void run() {
			lockPatternView.clearPattern();
		}
	};

	@Override
	public boolean shouldShowHomeAsUp() {
		return true;
	}
	
	
	/**
	 * Refuses to leave only on a first run with no password yet, so setup can't be skipped; a
	 * first run with a configured lock returns true.
	 */
	public boolean canExit() {
		return !(isFirstRun && isPasswordUnset);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while canExit is false; other keys and an allowed back go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && !canExit()) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFirstRun = getIntent().getBooleanExtra("TRUE_FIRST", false);
		// The theme is set before super.onCreate so it applies to the window, which is why the
		// first-run check comes first.
		if (isFirstRun) {
			setTheme(R.style.AppTheme_NoActionBar_Black);
		}
		
		isPasswordUnset = !AppLockManager.getInstance().isLockConfigured(this);
		super.onCreate(savedInstanceState);

		if (isPasswordUnset) {
			setTitle(R.string.lock_title);
		} else {
			setTitle(R.string.lock_modify_password);
		}
		// On recreation the first pattern and the stage are restored; the stage is stored by
		// ordinal, so the index must match what onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			String patternString = savedInstanceState.getString("chosenPattern");
			if (patternString != null) {
				chosenPattern = PermissionChecker.parsePattern(patternString);
			}
			setStage(Stage.values()[savedInstanceState.getInt("uiStage")]);
		}
	}

	@Override
	protected void onInitView() {
		// Runs before the final setStage call because it may switch the initial stage to
		// ConfirmOld.
		readLockAction();
		setContentView(R.layout.layout_lock_gesture);
		lockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		lockPatternView.setmShowLine(AppLockManager.getInstance().isShowGestureLine(this));
		headerText = (TextView) findViewById(R.id.gesturepwd_create_text);
		lockPatternView.setOnPatternListener(patternListener);
		
		resetText = (TextView) findViewById(R.id.gesturepwd_reset);
		resetText.setText(R.string.lock_use_num);
		// Switches to the number lock: clears the gesture flag, launches the numeric unlock flow
		// with the first-run flag, and closes this screen.
		resetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProxyHolder.getInstance(AnalyticsEvents.class).onUseNumberLockClicked();
				AppLockManager.getInstance().setGestureLocked(GestureLockActivity.this, false);
				AppLockManager.getInstance().launchUnlockThenIntent(GestureLockActivity.this, null, isFirstRun);
				finish();
			}
		});

		// The stage stays as readLockAction or the default left it when no lock exists or the
		// action is 1; otherwise an existing lock goes straight to choosing a new pattern, also
		// when the reset link reruns this method.
		if (isPasswordUnset || lockAction == 1) {
		} else {
			stage = Stage.SettingNew;
		}
		
		// Outside a first run the first-run tips and the action bar placeholder are hidden.
		if (!isFirstRun) {
			findViewById(R.id.tips_first).setVisibility(View.GONE);
			findViewById(R.id.place_actionbar).setVisibility(View.GONE);
		}
		
		setStage(stage);
	}
	
	private boolean readLockAction() {
		lockAction = getIntent().getIntExtra("lock_action", -1);
		if (lockAction == 1) {
			stage = Stage.ConfirmOld;
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as the ordinal; onCreate maps it back with Stage.values().
		outState.putInt("uiStage", stage.ordinal());
		if (chosenPattern != null) {
			outState.putString("chosenPattern", PermissionChecker.serializePattern(chosenPattern));
		}
		outState.setClassLoader(getClass().getClassLoader());
	}

	protected TextView headerText;
	protected TextView resetText;

	/**
	 * 设置头部视图中的提示消息
	 */
	private void setHeaderText(String s) {
		headerText.setText(s);
	}

	/**
	 * 手势锁定时的状态控制
	 */
	protected enum Stage {
		/**
		 * 初始状态，提示设置手势密码
		 */
		Introduction(R.string.lock_create_pattern,
			FooterAction.Cancel, ButtonStyle.ContinueDisabled,
			-1, true),

		/**
		 * 手势小于4个点无效
		 */
		ChoiceTooShort(R.string.lock_pattern_incorrect_too_short,
			FooterAction.Retry, ButtonStyle.ContinueDisabled,
			-1, true),

		/**
		 * 再次输入以确认新的手势密码
		 */
		NeedToConfirm(R.string.lock_null,
			FooterAction.Cancel, ButtonStyle.ConfirmDisabled,
			-1, true),

		/**
		 * 确认时手势密码不正确
		 */
		ConfirmWrong(R.string.lock_two_inputs_inconsistent,
			FooterAction.Cancel, ButtonStyle.ConfirmDisabled,
			-1, true),

		/**
		 * 解锁时，验证旧的手势密码
		 */
		ConfirmOld(R.string.lock_click_for_input_old_password,
			FooterAction.Cancel, ButtonStyle.ConfirmDisabled,
			-1, true),

		/**
		 * 选择新的手势密码时
		 */
		SettingNew(R.string.lock_click_for_input_new_password,
			FooterAction.Cancel, ButtonStyle.ConfirmDisabled,
			-1, true);
				
		/**
		 * setStage reads showPath to enable or disable input and, for ConfirmWrong, titleRes as
		 * the header; all six stages set showPath to true.
		 */
		Stage(int headerMessage,
		    FooterAction leftFooterAction, ButtonStyle rightButtonMode,
				int patternSize, boolean patternEnabled) {
		    this.titleRes = headerMessage;
		    this.cancelAction = leftFooterAction;
		    this.buttonStyle = rightButtonMode;
		    this.iconRes = patternSize;
		    this.showPath = patternEnabled;
		}
		final int titleRes;//标题资源
		final FooterAction cancelAction;//左下角操作
		final ButtonStyle buttonStyle;
		final int iconRes;
		final boolean showPath;
	}
	
	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// While drawing in a setting stage the header shows a lift-finger hint, and any
			// pending clear is cancelled so it can't erase the stroke in progress.
			if (stage == Stage.SettingNew || stage == Stage.Introduction) {
				headerText.setText(R.string.lock_gesture_loosen);
			}
			lockPatternView.removeCallbacks(clearPatternRunnable);
		}

		@Override
		public void onPatternCleared() {
			lockPatternView.removeCallbacks(clearPatternRunnable);
		}
		
		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				// In the confirm stages the new pattern is compared with the first one using
				// List.equals, element by element in order.
				if (stage == Stage.NeedToConfirm || stage == Stage.ConfirmWrong) {
					if (chosenPattern == null) {
						// Reaching a confirm stage without a stored first pattern is treated as a
						// programming error.
						throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
					}
					if (chosenPattern.equals(pattern)) {
						// A matching pattern is saved after a 200 ms delay posted on the view.
						lockPatternView.postDelayed(new Runnable() {
							@Override
							public void run() {
								saveNewPassword();
							}
						}, 200);
					} else {
						// A mismatch vibrates for 350 ms and stays in ConfirmWrong, so the user
						// can try the confirmation again.
						Toaster.vibrate(GestureLockActivity.this, 350);
						setStage(Stage.ConfirmWrong);
					}
				} else if (stage == Stage.Introduction || stage == Stage.ChoiceTooShort || stage == Stage.SettingNew) {
					// Patterns under four cells are rejected: a 3-cell stroke moves to
					// ChoiceTooShort, while a 4-cell one is copied and the confirm stage follows
					// after 200 ms.
					if (pattern.size() < 4) {
						setStage(Stage.ChoiceTooShort);
					} else {
						// The copy is the reference that the confirm stage compares against.
						chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
						lockPatternView.postDelayed(new Runnable() {
									@Override
									public void run() {
										setStage(Stage.NeedToConfirm);
									}
								}, 200);
					}
				} else if (stage == Stage.ConfirmOld) {
					// The old pattern is checked through PermissionChecker; on success the user
					// goes on to choose a new one.
					if (new PermissionChecker(GestureLockActivity.this).checkPattern(pattern)) {
						setStage(Stage.SettingNew);
					} else {
						Toaster.vibrate(GestureLockActivity.this, 350);
						setHeaderText(getResources().getString(R.string.lock_wrong_password));
						setStage(Stage.ConfirmOld);
					}
				} else {
					throw new IllegalStateException("Unexpected stage " + stage + " when entering the pattern.");
				}
			}
		}
	};

	/**
	 * 设置UI阶段的变化
	 */
	private void setStage(Stage newStage) {
		stage = newStage;
		if (stage.showPath) {
			lockPatternView.enableInput();
		} else {
			lockPatternView.disableInput();
		}
		// The display is reset to Correct first, and the error stages then switch it to Wrong.
		lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		
		switch (stage) {
			// SettingNew falls through into Introduction, so both show the set-password header,
			// but only SettingNew also schedules a clear.
			case SettingNew:
				resetPatternDelayed();
			case Introduction:
				headerText.setText(R.string.lock_set_password);
				break;
			case ChoiceTooShort:
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				resetPatternDelayed();
				headerText.setText(R.string.lock_pattern_incorrect_too_short);
				break;
			case NeedToConfirm:
				// While confirming, the footer link becomes a reset that returns to Introduction
				// and reruns onInitView, which binds the link back to the number lock.
				resetText.setText(R.string.lock_reset);
				resetText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stage = Stage.Introduction;
						onInitView();
					}
				});
				headerText.setText(R.string.lock_makesure_password);
				resetPatternDelayed();
				break;
			case ConfirmWrong:
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// ConfirmWrong takes its header from the stage's titleRes.
				setHeaderText(getResources().getString(stage.titleRes));
				resetPatternDelayed();
				break;
			case ConfirmOld:
				resetText.setText(R.string.lock_forget_pwd);
				resetText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				headerText.setText(R.string.lock_click_for_input_old_password);
				resetPatternDelayed();
				break;
		}
	}

	/**
	 * 延迟清除已绘制的手势
	 */
	private void resetPatternDelayed() {
		// Removing first keeps at most one clear pending and restarts the 200 ms delay.
		lockPatternView.removeCallbacks(clearPatternRunnable);
		lockPatternView.postDelayed(clearPatternRunnable, 200);
	}
	
	private void saveNewPassword() {
		// Read before saving so it tells whether this pattern is the first lock. A first setup
		// opens the help guide with mode_type 1. A change runs the help callback, posts the
		// countdown-finished event and clears UnlockWindow's countdown flag.
		boolean newlySet = !AppLockManager.getInstance().isLockConfigured(this);
		new PermissionChecker(this).savePattern(chosenPattern);
		AppLockManager.getInstance().setGestureType(activity, true);
		startService(new Intent(this, HookService.class));
		if (newlySet) {
			Intent intent = new Intent(this, PasswordHelpGuideActivity.class);
			intent.putExtra("mode_type", 1);
			startActivity(intent);
			showToast(R.string.lock_set_success);
		} else {
			CompleteListener helpCallback = AppLockManager.getInstance().getHelpCallback();
		    if (helpCallback != null) helpCallback.onComplete();
			
			Toast.makeText(this, R.string.lock_modify_pwd_success, Toast.LENGTH_SHORT).show();
			
			BusHelper.getBus().post(new BusHelper.IntWrapper(UnlockWindow.EVENT_COUNTDOWN_FINISHED));
			UnlockWindow.isCountingDown = false;
		}
		
		finish();
	}

	/**
	 * 底部按钮中"取消/重试"按钮的状态
	 */
	enum FooterAction {
		Cancel(android.R.string.cancel, true),
		CancelDisabled(android.R.string.cancel, false),
		Retry(R.string.lock_retry, true),
		RetryDisabled(R.string.lock_retry, false),
		Gone(-1, false);
		FooterAction(int labelId, boolean enabled) {
			this.labelRes = labelId;
			this.enabled = enabled;
		}
		final int labelRes;
		final boolean enabled;
	}

	/**
	 * 底部按钮中"确定"按钮的状态
	 */
	enum ButtonStyle {
		Continue(R.string.lock_continue, true),
		ContinueDisabled(R.string.lock_continue, false),
		Confirm(R.string.lock_confirm, true),
		ConfirmDisabled(R.string.lock_confirm, false),
		Ok(android.R.string.ok, true);

		ButtonStyle(int labelId, boolean enabled) {
			this.labelRes = labelId;
			this.enabled = enabled;
		}

		final int labelRes;
		final boolean enabled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
