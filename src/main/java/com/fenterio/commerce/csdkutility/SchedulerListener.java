package com.fenterio.commerce.csdkutility;

/**
 * This is used to notify the scheduler states.
 */
public interface SchedulerListener {
    /**
     *  When callback is received, it will be OK to process the function.
     */
    void onScheduleSucceeded();

    /**
     * This will be called when scheduler failed.
     */
    void onScheduleFailed();

    /**
     * This will be called when the scheduler finished waiting.
     */
    void onWaitFinished();

    /**
     * This will be called when the task of that scheduler is canceled.
     */
    void onCanceled();
}
