/*
 * Pairs a view that shows a list of AppInfo with a presenter that loads top apps; the view
 * receives its presenter through setPresenter.
 */
package com.velbenix.recommend.install;

import com.lornerex.data.model.AppInfo;
import com.lansavik.mvp.base.BasePresenter;
import com.lansavik.mvp.base.BaseView;

import java.util.List;

public interface InstallItContract {

    interface View2 extends BaseView<Presenter> {
        void showApps(List<AppInfo> infos);
    }

    interface Presenter extends BasePresenter {
        void loadTopApps();
    }
}
