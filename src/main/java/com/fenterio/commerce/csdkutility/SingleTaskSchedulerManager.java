package com.fenterio.commerce.csdkutility;

/// <summary>
/// SchedulerManager is a worker that manages executing one function based on the given schedule time.
/// </summary>
public class SingleTaskSchedulerManager {
    /**
     * One shared instance; this class holds no fields, so scheduler state sits in the native layer
     * keyed by schedulerId.
     */
    public static final SingleTaskSchedulerManager INSTANCE = new SingleTaskSchedulerManager();
    static { System.loadLibrary("csdk"); }

    private SingleTaskSchedulerManager() {
    }

    /// <summary>
    /// Creates new scheduler
    /// </summary>
    /// <param name="schedulerId">Id for the scheduler function</param>
    /// <param name="schedulerListener">The callback interface</param>
    /// <returns>True when able to add the scheduler, false otherwise</returns>
    public boolean initializeScheduler(String schedulerId, SchedulerListener schedulerListener) {
        // The listener is handed to the native layer and receives the SchedulerListener callbacks
        // for this schedulerId.
        return initializeScheduler_(schedulerId, schedulerListener);
    }

    /// <summary>
    /// Explicitly removes the scheduler in memory
    /// </summary>
    /// <param name="schedulerId">Id of the scheduler</param>
    /// <returns>True when able to remove, false otherwise</returns>
    public boolean removeScheduler(String schedulerId) {
        // Every wrapper returns the native result unchanged; false means the call failed and must
        // be checked.
        return removeScheduler_(schedulerId);
    }

    /// <summary>
    /// Starts the scheduled function
    /// </summary>
    /// <param name="schedulerId">Id of the scheduler to be started</param>
    /// <param name="waitTimeInMillis">time to wait before calling the function</param>
    public boolean scheduleTask(String schedulerId, int waitTimeInMillis) {
        // The wait is an int, capping it at 2147483647 ms, about 24.8 days.
        return scheduleTask_(schedulerId, waitTimeInMillis);
    }

    /// <summary>
    /// Cancels or stops the scheduler function
    /// </summary>
    /// <param name="schedulerId">Id of the scheduler to be canceled</param>
    public boolean cancelTask(String schedulerId) {
        return cancelTask_(schedulerId);
    }

    private native boolean initializeScheduler_(String schedulerId, SchedulerListener schedulerListener);


    private native boolean removeScheduler_(String schedulerId);


    private native boolean scheduleTask_(String schedulerId, int waitTimeInMillis);


    private native boolean cancelTask_(String schedulerId);
}
