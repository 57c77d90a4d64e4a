package unnamed;

/** Stand-in for androidx.core's window insets controller type; ProviderAdapter implements none of its calls. */
public interface InsetsControllerDelegate
{
}
