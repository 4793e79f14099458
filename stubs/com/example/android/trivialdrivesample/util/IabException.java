// Stand-in for the billing library's IabException: a failed billing operation carrying its IabResult.
package com.example.android.trivialdrivesample.util;

public class IabException extends Exception {
    final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabResult getResult() {
        return result;
    }
}
