package com.norrolix.hippo.googleplay;

/**
 * Outcome of a billing operation: the billing service's response code (0 ok, 1 user cancelled,
 * 3 billing unavailable, 4 item unavailable, 5 developer error, 6 error, 7 already owned,
 * 8 not owned) and a message.
 */
public class BillingResult {
    private int response;
    private String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Only response 0 counts as success; a user cancel does not.
     */
    public boolean isSuccess() {
        return response == BillingHelper.OK;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingResult(" + response + "): " + message;
    }
}
