// Stand-in for the old third-party backport android.support.v4.preference.PreferenceFragment (not
// on Maven Central): a support Fragment hosting a framework PreferenceManager. The manager's
// constructor, inflation and tree-click hook are hidden APIs and are reached by reflection. The
// view is a LinearLayout holding the ListView android.R.id.list, bound to the preference screen;
// a row click reaches onPreferenceTreeClick.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class PreferenceFragment extends Fragment {

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(
                    android.app.Activity.class, int.class);
            c.setAccessible(true);
            preferenceManager = c.newInstance(getActivity(), 100);
            Class<?> type = Class.forName("android.preference.PreferenceManager$OnPreferenceTreeClickListener");
            Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return onPreferenceTreeClick((PreferenceScreen) args[0], (Preference) args[1]);
                        }
                    });
            Method set = PreferenceManager.class.getDeclaredMethod("setOnPreferenceTreeClickListener", type);
            set.setAccessible(true);
            set.invoke(preferenceManager, listener);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public void addPreferencesFromResource(int resId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    android.content.Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(),
                    resId, preferenceScreen);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (preferenceScreen != null) {
            preferenceScreen.bind(list);
        }
        return root;
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }
}
