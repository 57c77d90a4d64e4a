/*
 * Wraps a public, mutable IBinder so it can be returned as an IInterface.
 */
package unnamed;

import android.os.IBinder;

public final class BinderWrapper implements android.os.IInterface{
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }


}
