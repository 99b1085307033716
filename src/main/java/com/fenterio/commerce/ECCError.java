package com.fenterio.commerce;

/**
 * Base of every error the SDK reports to the application.
 */
public class ECCError {
    private final String message;

    protected ECCError(String message) {
        this.message = message;
    }

    /**
     * @return the description of this error
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + message;
    }
}
