// Stand-in for Fabric (its repository is shut down and no registry serves it): crash reporting
// is a service not rebuilt here, so starting it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
