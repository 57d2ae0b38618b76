// Stand-in for android.arch.lifecycle:viewmodel 1.1.1's ViewModelProvider (not served by any
// reachable registry): only what the support 28 libraries call.
package android.arch.lifecycle;

/**
 * Hands out the ViewModel of a class from a store, creating it with the factory on first use.
 */
public class ViewModelProvider {

    public interface Factory {

        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        // This takes local and anonymous classes, which ViewModelProvider rejects with
        // IllegalArgumentException.
        String key = ViewModelProvider.class.getName() + ":" + modelClass.getName();
        ViewModel viewModel = store.get(key);
        if (!modelClass.isInstance(viewModel)) {
            viewModel = factory.create(modelClass);
            store.put(key, viewModel);
        }
        return (T) viewModel;
    }
}
