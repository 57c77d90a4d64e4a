package unnamed;

/** Stand-in for the library's cancellable operation that a cancellation signal cancels. */
public interface CancelCallback
{
	void cancel();
}
