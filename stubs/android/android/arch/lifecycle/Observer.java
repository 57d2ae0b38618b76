// Stand-in for android.arch.lifecycle:livedata-core 1.1.1's Observer (not served by any reachable
// registry).
package android.arch.lifecycle;

public interface Observer<T> {

    void onChanged(T t);
}
