package unnamed;

/** Stand-in for androidx.appcompat's MenuBuilder; ProviderAdapter only passes it through. */
public class MenuBuilder
{
}
