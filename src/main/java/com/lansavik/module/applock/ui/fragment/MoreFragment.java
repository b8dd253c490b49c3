/*
 * Vault tab that lays out three animated entry cards, for photos, videos and essential apps, plus
 * an optional ad banner. onLoadData applies a top padding passed in the arguments and starts each
 * card's arrow animation. It positions each arrow once its card has been measured. It wires each
 * card to record an analytics click and open a screen through MajorCommonActivity. The photo and
 * video targets come from the injected videoPicker module, so injection must run before a card can
 * be clicked. Each time the tab becomes visible to the user, a page view is tracked.
 */
package com.lansavik.module.applock.ui.fragment;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lansavik.baseui.framework.module.Inject;
import com.lansavik.baseui.framework.module.ModuleInjector;
import com.lansavik.general.util.Logger;
import com.lansavik.majorui.MajorCommonActivity;
import com.lansavik.majorui.MajorFragment;
import com.lansavik.module.applock.R;
import com.lansavik.module.applock.data.AnalyticsEvents;
import com.lansavik.module.applock.promotion.AppEssentialFragment;
import com.lansavik.module.host.ActivityModule;
import com.lansavik.modules.card.AdBanner;
import com.lansavik.modules.card.AdProvider;
import com.lansavik.sta.analytics.ProxyHolder;

/**
 * 更多界面
 */
public class MoreFragment extends MajorFragment {
    /**
     * Filled by ModuleInjector.inject in onLoadData; null until then.
     */
    @Inject(value = "imgvideopicker")
    private ActivityModule videoPicker;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_more;
    }

    @Override
    protected void onLoadData() {
        // 内容区域顶部填充
        View view = findView(R.id.ll_content);
        // Without arguments, or without the content view, the layout's own top padding is kept.
        Bundle arg = getArguments();
        if (arg != null && view != null) {
            // Defaults to 0 when the key is missing, which removes any top padding from the
            // layout.
            int top = arg.getInt("top_padding");
            view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        }
        // 照片管家
        final ImageView imgBgPhoto = (ImageView) findView(R.id.img_bg_photo);
        final ImageView imgArrowPhoto = (ImageView) findView(R.id.img_arrow_photo);
        // The arrow background must be an Animatable drawable, or the cast below throws.
        Drawable drawablePhoto = imgArrowPhoto.getBackground();
        ((Animatable) drawablePhoto).start();
        // Posted so the width is read after layout; before that getWidth returns 0 and the margin
        // would be 0.
        imgBgPhoto.post(new Runnable() {
            @Override
            public void run() {
                // Puts the arrow at 648/1016 of the card width: a 1016 px card gives a 648 px left
                // margin, a 508 px card gives 324; integer division rounds down.
                int drawableWidth = (imgBgPhoto.getWidth() * 648) / 1016;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgArrowPhoto.getLayoutParams();
                params.leftMargin = drawableWidth;
                imgArrowPhoto.setLayoutParams(params);
            }
        });

        // Must run before the clicks below, which read videoPicker.
        ModuleInjector.inject(this);
        imgBgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProxyHolder.getInstance(AnalyticsEvents.class).trackPhotoVaultClick();
                // Opens the screen named by the module's getName value.
                MajorCommonActivity.start(getActivity(), videoPicker.getName());
            }
        });
        // 视频保险箱
        final ImageView imgBgVideo = (ImageView) findView(R.id.img_bg_video);
        final ImageView imgArrowVideo = (ImageView) findView(R.id.img_arrow_video);
        Drawable drawableVideo = imgArrowVideo.getBackground();
        ((Animatable) drawableVideo).start();
        imgBgVideo.post(new Runnable() {
            @Override
            public void run() {
                int drawableWidth = (imgBgVideo.getWidth() * 648) / 1016;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgArrowVideo.getLayoutParams();
                params.leftMargin = drawableWidth;
                imgArrowVideo.setLayoutParams(params);
            }
        });
        imgBgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProxyHolder.getInstance(AnalyticsEvents.class).trackVideoVaultClick();
                // The video card opens the screen named by the same module's getDescription value.
                MajorCommonActivity.start(getActivity(), videoPicker.getDescription());
            }
        });
        // 必备应用
        final ImageView imgBgApp = (ImageView) findView(R.id.img_bg_app);
        final ImageView imgArrowApp = (ImageView) findView(R.id.img_arrow_app);
        Drawable drawableApp = imgArrowApp.getBackground();
        ((Animatable) drawableApp).start();
        imgBgApp.post(new Runnable() {
            @Override
            public void run() {
                int drawableWidth = (imgBgApp.getWidth() * 648) / 1016;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgArrowApp.getLayoutParams();
                params.leftMargin = drawableWidth;
                imgArrowApp.setLayoutParams(params);
            }
        });
        imgBgApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProxyHolder.getInstance(AnalyticsEvents.class).trackAppEssentialClick();
                MajorCommonActivity.start(getActivity(), AppEssentialFragment.class.getName());
            }
        });
        // cads
        AdProvider adProvider = (AdProvider) ModuleInjector.getModule("cads", AdProvider.class);
        if (adProvider != null) {
            AdBanner banner = adProvider.createCard(getActivity(), "YOUR_AD_PLACEMENT_ID", -1, 1);
            if (null != banner) {
                banner.bindView(findView(R.id.ad_container));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only on becoming visible; the hint turning false records nothing.
        if (isVisibleToUser) {
            if (Logger.isEnabled()) {
                String s = "st: vault";
                Logger.getInstance().error(s);
            }
            ProxyHolder.getInstance(AnalyticsEvents.class).trackPageView("vault");
        }
    }

}
