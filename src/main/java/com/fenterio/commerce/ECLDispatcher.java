package com.fenterio.commerce;

/**
 * The application's queue on which the SDK runs its callbacks.
 */
public interface ECLDispatcher {

    /**
     * Runs the runnable on the application's queue.
     */
    void postRunnable(Runnable runnable);
}
