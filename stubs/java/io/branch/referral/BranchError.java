// Stand-in for the Branch SDK's BranchError (Branch is a link service not available here): why a
// session or a link could not be made.
package io.branch.referral;

public class BranchError {

    private final String mMessage;

    public BranchError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
