/*
 * Supplies a default view-model factory; the owner argument is ignored and the shared INSTANCE is
 * always returned.
 */
package unnamed;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;

public abstract class ViewModelFactories {
    public static ViewModelFactory getDefaultFactory(HasDefaultViewModelProviderFactory hasDefaultViewModelProviderFactory) {
        return DefaultViewModelFactory.INSTANCE;
    }
}
