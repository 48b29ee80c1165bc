/*
 * Registers itself on the lifecycle it is given and keeps a flag for isAlive. The flag becomes
 * true on ON_CREATE and false on ON_DESTROY; other events leave it unchanged.
 */
package welmevan.applocker.LifecycleObserver;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Watches the given lifecycle; alive from ON_CREATE until ON_DESTROY.
 */
public class SaeedLifecycleObserver implements LifecycleEventObserver {

    private boolean alive = false;

    public SaeedLifecycleObserver(Lifecycle lifecycle) {
        // addObserver replays earlier events up to the current state, so an owner that is already
        // created sets alive at once.
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE)
            alive = true;
        else if (event == Lifecycle.Event.ON_DESTROY)
            alive = false;
    }

    public boolean isAlive() {
        return alive;
    }
}
