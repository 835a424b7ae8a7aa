/*
 * Holds a listener across configuration changes and releases it once the ViewModel is cleared.
 */
package universe.webview;

import androidx.lifecycle.ViewModel;

import com.daltavio.universe.utils.UniverseListener;

public final class UniverseListenerViewModel extends ViewModel {
    public UniverseListener listener;

    @Override
    public final void onCleared() {
        this.listener = null;
    }
}
