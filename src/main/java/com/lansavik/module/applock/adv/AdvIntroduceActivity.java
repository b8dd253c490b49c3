/*
 * Shows a table comparing free and VIP features, and sells a monthly or yearly VIP subscription
 * from a bottom sheet. onCreate creates the f instance held in billing and subscribes to
 * billing.a(). When that result's c() is true, it calls billing.b() and queryPurchases, whose
 * answer marks prices as loaded and either shows the already-VIP text or enables the sheet's buy
 * button. The sheet's SubscriptionHolder records the chosen SKU and calls purchase, which shows a
 * progress dialog during the flow and, on success, stores the subscription and its mode in
 * PlayAdvPrefs.
 */
package com.lansavik.module.applock.adv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.util.a_2;
import com.android.vending.billing.util.c_2;
import com.android.vending.billing.util.d_2;
import com.android.vending.billing.util.e;
import com.android.vending.billing.util.f;
import com.android.vending.billing.util.g;
import com.lansavik.baseui.util.ViewFinder;
import com.lansavik.baseui.view.dialog.CustomDialog;
import com.lansavik.baseui.view.dialog.ProgressDialogHelper;
import com.lansavik.general.helper.DisplayHelper;
import com.lansavik.module.account.PlayAdvPrefs;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.ui.activity.LockBaseActivity;
import com.lansavik.module.applock.view.AdaptedTableLayout;
import com.lansavik.module.applock.view.adapter.TextItemAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class AdvIntroduceActivity extends LockBaseActivity implements View.OnClickListener {

    /**
     * These product ids are sent both to the owned-purchase query and to purchase. purchase maps
     * them to the SUBMODE values, and any other id maps to SUBMODE_VIP.
     */
    private static final String SKU_VIP_MONTHLY = "infinite_vip_monthly";
    private static final String SKU_VIP_YEARLY = "infinite_vip_yearly";
    private static final int SUBMODE_VIP = 0;
    private static final int SUBMODE_MONTHLY = 1;
    private static final int SUBMODE_YEARLY = 2;

    AdaptedTableLayout table;
    Button upgradeButton;

    private BottomSheetDialog sheet;
    private ProgressDialogHelper loadingDialog;
    private SubscriptionHolder subscriptionHolder;
    private f billing;

    /**
     * Set when the purchase query answers. A sheet built before then starts with its buy button
     * disabled until that answer arrives.
     */
    private boolean pricesLoaded = false;

    @Override
    protected void onInitView() {
        setContentView(R.layout.layout_adv_introduce);
        table = (AdaptedTableLayout) ViewFinder.findView(this, R.id.table);
        table.setEnabled(false);

        upgradeButton = (Button) ViewFinder.findView(this, R.id.upgrade);
        upgradeButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_adv_introduce);
        billing = new f(this, "YOUR_BASE64_PUBLIC_KEY");

        // Only a result whose c() is true goes on to b() and the purchase query. Otherwise
        // pricesLoaded stays false and a new sheet's buy button stays disabled.
        billing.a().subscribe(new g() {
            @Override
            public void onNext(Object o) {
                c_2 rs = (c_2) o;
                if (rs.c()) {
                    billing.b();
                    // query purchase info
                    queryPurchases();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only a_2 errors are examined, and only code 3 shows a dialog whose single button
                // finishes the activity. Other codes and error types leave the screen open after
                // the base handler runs.
                if (e instanceof a_2) {
                    int c = ((a_2) e).a().a();
                    switch (c) {
                        case 3:
                            CustomDialog.Builder builder = new CustomDialog.Builder(AdvIntroduceActivity.this.activity);
                            builder.setTitle(R.string.global_dialog_title);
                            builder.setMessage(R.string.msg_cannt_billing);
                            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            builder.createAndShow();
                            break;
                    }
                }
            }
        });

        // Each number is a bit mask read by isIncludedInFree and isIncludedInVip: 2 gives a tick
        // only in the VIP column, and 3 gives ticks in both columns.
        ArrayList<FeatureItem> features = new ArrayList<>(8);
        features.add(new FeatureItem(getString(R.string.item_adv_intruder), 2));
        features.add(new FeatureItem(getString(R.string.item_adv_launcher_hide), 2)) ;
        features.add(new FeatureItem(getString(R.string.item_adv_fake_lock), 2)) ;
        features.add(new FeatureItem(getString(R.string.item_adv_remove_ad), 2)) ;
        features.add(new FeatureItem(getString(R.string.item_adv_superclean), 2)) ;
        features.add(new FeatureItem(getString(R.string.item_adv_pic_safe), 3)) ;
        features.add(new FeatureItem(getString(R.string.item_adv_video_safe), 3)) ;

        FeatureTableAdapter adapter = new FeatureTableAdapter(this, features);
        table.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billing.d();
    }

    private void queryPurchases() {
        // Both SKUs are queried and the answer is observed on the main thread, because the
        // callback changes the button and the sheet.
        ArrayList<String> skus = new ArrayList<>(3);
        skus.add(SKU_VIP_MONTHLY);
        skus.add(SKU_VIP_YEARLY);
        billing.a(false, null, skus)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new g() {
                    @Override
                    public void onNext(Object o) {
                        d_2 rs = (d_2) o;
                        e inapp1 = rs.a(SKU_VIP_MONTHLY);
                        e inapp2 = rs.a(SKU_VIP_YEARLY);

                        // Set before the branch, so a sheet opened later is not built with a
                        // disabled buy button, whichever branch runs.
                        pricesLoaded = true;

                        // order already exists
                        if (inapp1 != null || inapp2 != null) {
                            // Finding either SKU counts as owned. An open sheet is dismissed, and
                            // a sheet not yet built stays unbuilt until the user taps upgrade.
                            upgradeButton.setText(R.string.msg_already_vip);
                            if (sheet != null) {
                                sheet.dismiss();
                            }
                        } else {
                            // enable button, user can buy again.
                            if (sheet != null) {
                                // sheet and subscriptionHolder are assigned together in
                                // showUpgradeDialog, so a non-null sheet means the holder exists.
                                subscriptionHolder.buyButton.setEnabled(true);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == upgradeButton) {
            showUpgradeDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billing != null) {
            // billing gets every activity result, including ones from the purchase flow started
            // with request code 11401. The return value only ends the method early.
            if (billing.a(requestCode, resultCode, data))
                return;
        }
    }

    public void showUpgradeDialog() {
        // The sheet and its holder are built once and reused, so the selected SKU and buy button
        // state carry over between openings.
        if (sheet == null) {
            BottomSheetDialog dialog = new BottomSheetDialog(this);
            View root = View.inflate(this, R.layout.layout_upgrade_buy, null);
            subscriptionHolder = new SubscriptionHolder(root);
            dialog.setContentView(root);
            sheet = dialog;
            if (!pricesLoaded) {
                subscriptionHolder.buyButton.setEnabled(false);
            }
        }
        sheet.show();
    }

    private void showLoading() {
        // The progress dialog is created lazily on first use and then reused for every purchase
        // attempt.
        if (loadingDialog == null) {
            ProgressDialogHelper d = new ProgressDialogHelper(this, 0, null, false, null);
            d.setMessage(getString(R.string.msg_please_waiting));
            loadingDialog = d;
        }
        loadingDialog.show();
    }

    public void purchase(String sku) {
        // final, so the anonymous subscriber can capture the mode and save it after a successful
        // purchase.
        final int subMode;
        switch (sku) {
            case SKU_VIP_MONTHLY:
                subMode = SUBMODE_MONTHLY;
                break;
            case SKU_VIP_YEARLY:
                subMode = SUBMODE_YEARLY;
                break;
            default:
                subMode = SUBMODE_VIP;
                break;
        }
        // The sku is sent with the "subs" type and request code 11401. Results coming back through
        // onActivityResult are forwarded to billing.
        billing.a(this, sku, "subs", null, 11401, "")
                .subscribe(new g() {
                    @Override
                    public void onNext(Object o) {
                        f.a_2 data = (f.a_2) o;
                        loadingDialog.dismiss();
                        c_2 result = data.b;
                        // On success the purchases are queried again so the upgrade button text
                        // can change, the open sheet is closed, and the subscribed flag and mode
                        // are saved.
                        if (result.c()) {
                            showToast(getString(R.string.purchase_success));
                            queryPurchases();
                            if (sheet.isShowing()) {
                                sheet.dismiss();
                            }
                            PlayAdvPrefs.getInstance().setSubscribed(true);
                            PlayAdvPrefs.getInstance().setSubMode(subMode);
                        } else {
                            // A failed result is shown by appending its string form to the failure
                            // message.
                            showToast(getString(R.string.purchase_failure) + result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The loading dialog is dismissed for any error, but a toast appears only
                        // for a_2 errors, which carry a c_2 result.
                        loadingDialog.dismiss();
                        if (e instanceof a_2) {
                            c_2 result = ((a_2) e).a();
                            showToast(getString(R.string.purchase_error) + result);
                        }
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }
                });
    }

    /**
     * Fills a three-column table. bindView gives cells 0 to 2 the feature, free and VIP header
     * strings. getCellView builds each body cell from a FeatureItem: the title in column 0, and a
     * tick icon in columns 1 and 2 when the feature belongs to that tier.
     */
    private class FeatureTableAdapter extends TextItemAdapter<FeatureItem> {

        public FeatureTableAdapter(Context c, List<FeatureItem> data) {
            super(c, data);
        }

        @Override
        protected TextView createView(int position, ViewGroup parent, int type) {
            TextView view = super.createView(position, parent, type);
            // 48 dp is converted to pixels, so every text cell keeps the same minimum height on
            // any screen density.
            view.setMinHeight(DisplayHelper.dpToPx(48.0F));
            view.setTextSize(15.0F);
            view.setTextColor(ContextCompat.getColor(context, R.color.d__color_b38));
            view.setGravity(Gravity.CENTER_VERTICAL);
            return view;
        }

        @Override
        public void bindView(TextView view, int position) {
            switch (position) {
                case 0:
                    view.setText(R.string.item_adv_header_feature);
                    view.setPadding(DisplayHelper.dpToPx(16.0F), 0, 0, 0);
                    break;
                case 1:
                    view.setText(R.string.item_adv_header_free);
                    view.setGravity(Gravity.CENTER);
                    break;
                case 2:
                    view.setText(R.string.item_adv_header_vip);
                    view.setTextColor(0xFF00C853);
                    view.setGravity(Gravity.CENTER);
                    break;
            }
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public View getCellView(Object data, ViewGroup parent, int row, int column) {
            FeatureItem item = (FeatureItem) data;
            // v stays null for any column outside 0 to 2. getColumnCount returns 3, so those are
            // the only columns asked for.
            View v = null;
            switch (column) {
                case 0://feature
                    v = inflater.inflate(R.layout.item_table_cell_1, parent, false);
                    TextView title = (TextView) ViewFinder.findView(v, R.id.text);
                    title.setText(item.title);
                    break;
                case 1://free
                    v = inflater.inflate(R.layout.item_table_cell_2, parent, false);
                    ImageView icon = (ImageView) ViewFinder.findView(v, R.id.icon);
                    // Without a tick, the icon keeps whatever the cell layout sets, so the cell
                    // shows no check mark.
                    if (item.isIncludedInFree()) {
                        icon.setImageResource(R.drawable.ic_tab_right);
                    }
                    break;
                case 2://vip
                    v = inflater.inflate(R.layout.item_table_cell_2, parent, false);
                    ImageView icon2 = (ImageView) ViewFinder.findView(v, R.id.icon);
                    if (item.isIncludedInVip()) {
                        icon2.setImageResource(R.drawable.ic_tab_right);
                    }
                    break;
            }
            return v;
        }
    }

    class FeatureItem {
        String title;
        int type;

        public FeatureItem(String title, int type) {
            this.title = title;
            this.type = type;
        }

        public boolean isIncludedInFree() {
            // ~0x0E keeps bit 0 and bits 4 and up. For example, type 2 gives 2 & ~0x0E = 0, so
            // false, and type 3 gives 1, so true.
            return (type & ~0x0E) != 0;
        }

        public boolean isIncludedInVip() {
            // ~0x0D keeps bit 1 and bits 4 and up. Type 2 gives 2 and type 3 gives 2, so every row
            // built in onCreate is ticked for VIP.
            return (type & ~0x0D) != 0;
        }
    }

    /**
     * Works like a two-way radio choice. Tapping an option checks it, unchecks the other and
     * records its SKU. The buy button purchases the recorded SKU, which is yearly until monthly is
     * tapped.
     */
    class SubscriptionHolder implements View.OnClickListener {
        SubscriptionOption monthlyOption;
        SubscriptionOption yearlyOption;
        Button buyButton;

        String selectedSku;

        public SubscriptionHolder(View root) {
            // The sub_1 view is the yearly option and the sub_2 view is the monthly option.
            yearlyOption = new SubscriptionOption(ViewFinder.findView(root, R.id.sub_1));
            monthlyOption = new SubscriptionOption(ViewFinder.findView(root, R.id.sub_2));
            buyButton = (Button) ViewFinder.findView(root, R.id.buy);

            yearlyOption.view.setOnClickListener(this);
            monthlyOption.view.setOnClickListener(this);
            buyButton.setOnClickListener(this);

            selectedSku = SKU_VIP_YEARLY;
        }

        @Override
        public void onClick(View v) {
            if (v == yearlyOption.view) {
                yearlyOption.setChecked(true);
                monthlyOption.setChecked(false);
                selectedSku = SKU_VIP_YEARLY;
            } else if (v == monthlyOption.view) {
                monthlyOption.setChecked(true);
                yearlyOption.setChecked(false);
                selectedSku = SKU_VIP_MONTHLY;
            } else if (v == buyButton) {
                purchase(selectedSku);
            }
        }
    }
}
