// Stand-in for android.arch.lifecycle:viewmodel 1.1.1's ViewModelStore (not served by any
// reachable registry): only what the support 28 libraries call.
package android.arch.lifecycle;

import java.util.HashMap;

/**
 * The ViewModels of one owner, by key. Putting a new one under a used key clears the old one.
 */
public class ViewModelStore {

    private final HashMap<String, ViewModel> viewModels = new HashMap<>();

    final void put(String key, ViewModel viewModel) {
        ViewModel old = viewModels.put(key, viewModel);
        if (old != null) {
            old.onCleared();
        }
    }

    final ViewModel get(String key) {
        return viewModels.get(key);
    }

    public final void clear() {
        for (ViewModel viewModel : viewModels.values()) {
            viewModel.onCleared();
        }
        viewModels.clear();
    }
}
