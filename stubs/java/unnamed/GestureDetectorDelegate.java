package unnamed;

/** Stand-in for androidx.core's gesture detector type; ProviderAdapter implements none of its calls. */
public interface GestureDetectorDelegate
{
}
