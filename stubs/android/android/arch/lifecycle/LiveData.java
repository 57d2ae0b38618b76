// Stand-in for android.arch.lifecycle:livedata-core 1.1.1's LiveData (not served by any reachable
// registry): only what the support 28 libraries call.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A value holder that hands each new value to its observers while their owner is at least
 * STARTED, and to an observer that becomes active later the value it has not seen yet. An
 * observer is removed when its owner is destroyed. onActive and onInactive are called when the
 * number of active observers goes from 0 to 1 and back.
 */
public abstract class LiveData<T> {

    private final Map<Observer<? super T>, ObserverWrapper> observers = new LinkedHashMap<>();
    private T data;
    /**
     * Raised by every setValue; -1 while no value was set, so nothing is delivered before then.
     */
    private int version = -1;
    private int activeCount = 0;

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        ObserverWrapper existing = observers.get(observer);
        if (existing != null) {
            if (existing.owner != owner) {
                throw new IllegalArgumentException("Observer added with another owner");
            }
            return;
        }
        ObserverWrapper wrapper = new ObserverWrapper(owner, observer);
        observers.put(observer, wrapper);
        owner.getLifecycle().addObserver(wrapper);
    }

    public void removeObserver(Observer<? super T> observer) {
        ObserverWrapper wrapper = observers.remove(observer);
        if (wrapper != null) {
            wrapper.owner.getLifecycle().removeObserver(wrapper);
            wrapper.setActive(false);
        }
    }

    /**
     * Sets the value later on the main thread.
     */
    protected void postValue(final T value) {
        // Each call posts its own setValue, while LiveData keeps only the last value posted before
        // the main thread runs and delivers just that.
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }

    /**
     * There is no main-thread check here, unlike LiveData, which throws IllegalStateException when
     * called off the main thread.
     */
    protected void setValue(T value) {
        version++;
        data = value;
        // a copy, as an observer may remove observers while it is called
        for (ObserverWrapper wrapper : new ArrayList<>(observers.values())) {
            deliver(wrapper);
        }
    }

    public T getValue() {
        return data;
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }

    private void deliver(ObserverWrapper wrapper) {
        boolean added = observers.get(wrapper.observer) == wrapper;
        if (added && wrapper.active && wrapper.lastVersion < version) {
            wrapper.lastVersion = version;
            wrapper.observer.onChanged(data);
        }
    }

    private class ObserverWrapper implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active = false;
        int lastVersion = -1;

        ObserverWrapper(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else {
                setActive(state.isAtLeast(Lifecycle.State.STARTED));
            }
        }

        void setActive(boolean newActive) {
            if (newActive == active) {
                return;
            }
            active = newActive;
            activeCount += active ? 1 : -1;
            if (active && activeCount == 1) {
                onActive();
            } else if (!active && activeCount == 0) {
                onInactive();
            }
            if (active) {
                deliver(this);
            }
        }
    }
}
