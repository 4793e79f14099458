package com.example.android.trivialdrivesample.util;

public class IabResult {
    // Result of the in-app billing operation.
    int responseCode;
    // Message with the response description appended.
    String message;

    /**
     * A null or blank message keeps only the code's description. Otherwise the description is
     * appended, e.g. code 0 gives "Inventory refresh successful. (response: <description of 0>)".
     */
    public IabResult(int responseCode, String message) {
        this.responseCode = responseCode;

        // Append the response code description to the message.
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDescription(responseCode);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDescription(responseCode) + ")";
        }
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Only code 0 is success; every other code, negative ones included, is failure.
     */
    public boolean isSuccess() {
        return responseCode == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
