/*
 * Loads top promo apps for an InstallItContract view and pages through them. loadTopApps fetches
 * the pager's current page. Once that page is shown, it calls loadMore twice, and each call
 * advances the pager by one page before making its own request. Every request keeps only apps
 * whose checkVersion result is 0 and hands each batch to view.showApps. All requests are held in
 * one CompositeSubscription, and detach cancels them together, after which loadMore starts
 * nothing.
 */
package com.velbenix.recommend.install;

import com.lornerex.data.model.AppInfo;
import com.lansavik.general.helper.PackageUtils;
import com.lansavik.modules.api.SimpleSubscriber;
import com.lansavik.modules.api.http.HttpClientFactory;
import com.lansavik.modules.api.util.Pager;
import com.lansavik.modules.api.util.ResponseTransformers;
import com.velbenix.recommend.promo.api.PromoServiceFactory;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class InstallItPresenter implements InstallItContract.Presenter {

    private final InstallItContract.View2 view;
    private Pager pager;
    private CompositeSubscription subscriptions;

    private InstallItModel model;

    public InstallItPresenter(InstallItContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
        // Paging starts from 0, and setPageSize(20) equals the page size that the request passes
        // directly.
        pager = new Pager(0);
        pager.setPageSize(20);
        subscriptions = new CompositeSubscription();
        model = new InstallItModel();
    }

    @Override
    public void loadTopApps() {

        PromoServiceFactory.getService();

        Subscription loadSubscription = queryTopApps()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        onAppsLoaded((ArrayList) object);
                    }

                    // Follow-up pages are requested only after the first batch arrives, and each
                    // of their subscriptions is tracked so detach can cancel it.
                    public void onAppsLoaded(ArrayList<AppInfo> appInfoList) {
                        view.showApps(appInfoList);
                        // Load the next two pages right away
                        for (int i = 0; i < 2; i++) {
                            // Each call advances the pager before querying, so the two calls ask
                            // for two consecutive, different pages.
                            Subscription subscription = InstallItPresenter.this.loadMore();
                            // A null result means detach has already run.
                            if (subscription != null) {
                                subscriptions.add(subscription);
                            }
                        }
                    }
                });
        subscriptions.add(loadSubscription);
    }

    public Observable<ArrayList<AppInfo>> queryTopApps() {
        // The page number is read when this method is called, not when the Observable is
        // subscribed to, so each returned Observable is tied to the page that was current at that
        // moment.
        return PromoServiceFactory.getService()
                .fetchPromoList("rootmb_topapp", -1L, -1, pager.getPage(), 20, "appcool", PromoServiceFactory.getCommonParams())
                .compose(ResponseTransformers.unwrap())
                .map(new Func1<ArrayList<AppInfo>, ArrayList<AppInfo>>() {
                    @Override
                    public ArrayList<AppInfo> call(ArrayList<AppInfo> list) {
                        // Unlike the fragment's loader, there is no size cap: every app with a
                        // checkVersion result of 0 is kept, checked against the application
                        // context from HttpClientFactory.
                        ArrayList<AppInfo> r = new ArrayList<>(16);
                        list.size();
                        for (AppInfo info : list) {
                            int result = PackageUtils.checkVersion(HttpClientFactory.getAppContext(), info.getPackageName(), 1, false);
                            if (result != 0) continue;
                            r.add(info);
                        }

                        return r;
                    }
                });
    }

    public Subscription loadMore() {
        // After detach the composite is unsubscribed, so no further pages are requested.
        if (subscriptions.isUnsubscribed()) {
            return null;
        }

        pager.nextPage();
        Subscription loadSubscription = queryTopApps()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        onAppsLoaded((ArrayList) object);
                    }

                    public void onAppsLoaded(ArrayList<AppInfo> object) {
                        view.showApps(object);
                    }
                });

        return loadSubscription;
    }

    @Override
    public void detach() {
        // Unsubscribing the composite cancels the first load and any follow-up pages added to it.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }
}
