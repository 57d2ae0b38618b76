// Stand-in for android.arch.lifecycle:viewmodel 1.1.1's ViewModel (not served by any reachable
// registry): only what the support 28 libraries call.
package android.arch.lifecycle;

/**
 * An object kept in a ViewModelStore. The store calls onCleared when it drops the object.
 */
public abstract class ViewModel {

    protected void onCleared() {
    }
}
