/*
 * Supplies either a ViewModel store or the default creation extras from a lazily resolved
 * ViewModelStoreOwner, chosen by switchId. The Lazy is resolved only when invoke runs, so the
 * owner is not looked up at construction time. Both pairs of cases are identical, so one class can
 * serve two separate lazy ViewModel declarations.
 */
package universe.webview;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelStoreOwner;

import app.collections.Lambda;

import functions.Function0;

import runtime.Lazy;

import viewmodel.EmptyCreationExtras;

public final class ViewModelStoreLambda extends Lambda implements Function0 {
    /**
     * Ids 0 and 2 return the owner's ViewModelStore; 1 and any other value return creation extras.
     */
    public final int switchId;

    public final Lazy lazyViewModel;

    public ViewModelStoreLambda(Lazy lazy, int switchId) {
        super(0);
        this.switchId = switchId;
        this.lazyViewModel = lazy;
    }

    public final Object invoke() {
        int id = this.switchId;
        Lazy lazy = this.lazyViewModel;
        switch (id) {
            case 0:
                ViewModelStoreOwner storeOwner = (ViewModelStoreOwner) lazy.getValue();
                return storeOwner.getViewModelStore();
            case 1:
                ViewModelStoreOwner viewModelOwner = (ViewModelStoreOwner) lazy.getValue();
                // An owner without a default factory yields EmptyCreationExtras instead of null.
                HasDefaultViewModelProviderFactory factoryOwner = viewModelOwner instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) viewModelOwner : null;
                // For example, an owner that implements HasDefaultViewModelProviderFactory returns
                // its own extras here; a plain ViewModelStoreOwner falls through to the empty
                // instance.
                return factoryOwner != null ? factoryOwner.getDefaultViewModelCreationExtras() : EmptyCreationExtras.INSTANCE;
            case 2:
                ViewModelStoreOwner storeOwner2 = (ViewModelStoreOwner) lazy.getValue();
                return storeOwner2.getViewModelStore();
            default:
                ViewModelStoreOwner viewModelOwner2 = (ViewModelStoreOwner) lazy.getValue();
                HasDefaultViewModelProviderFactory factoryOwner2 = viewModelOwner2 instanceof HasDefaultViewModelProviderFactory ? (HasDefaultViewModelProviderFactory) viewModelOwner2 : null;
                return factoryOwner2 != null ? factoryOwner2.getDefaultViewModelCreationExtras() : EmptyCreationExtras.INSTANCE;
        }
    }
}
