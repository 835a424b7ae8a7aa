/*
 * Hands a listener to one particular fragment once the FragmentManager reports that fragment as
 * attached. Registered as an attach listener, it ignores every other fragment and calls
 * setupUniverseListener only on the stored instance.
 */
package universe.webview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.daltavio.universe.presentation.UniverseFragment;
import com.daltavio.universe.utils.UniverseListener;

public final class UniverseFragmentCallbacks implements FragmentOnAttachListener {
    public final UniverseFragment fragment;
    public final UniverseListener listener;

    public UniverseFragmentCallbacks(UniverseFragment universeFragment, UniverseListener universeListener) {
        this.fragment = universeFragment;
        this.listener = universeListener;
    }

    @Override
    public final void onAttachFragment(FragmentManager fragmentManager, Fragment attachedFragment) {
        // This is a reference comparison, so an equal but different fragment instance does not get
        // the listener.
        if (attachedFragment == fragment) {
            fragment.setupUniverseListener(listener);
        }
    }
}
