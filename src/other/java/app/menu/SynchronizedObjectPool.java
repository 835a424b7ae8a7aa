/*
 * Puts a lock around an ObjectPool built with 12, so acquire and release from several threads
 * never run at once.
 */
package app.menu;

import pools.ObjectPool;

public final class SynchronizedObjectPool extends ObjectPool {
    /**
     * A single lock shared by acquire and release.
     */
    public final Object lock = new Object();

    public SynchronizedObjectPool() {
        super(12);
    }

    @Override
    public final Object acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }

    @Override
    public final boolean release(Object instance) {
        synchronized (this.lock) {
            return super.release(instance);
        }
    }
}
