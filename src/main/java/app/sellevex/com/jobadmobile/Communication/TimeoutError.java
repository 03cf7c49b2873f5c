/*
 * An IOException subtype for timeouts, optionally wrapping the cause.
 */
package app.sellevex.com.jobadmobile.Communication;

import java.io.IOException;

public class TimeoutError extends IOException {
    private static final long serialVersionUID = -6469766654369165864L;
    public TimeoutError() {
    }

    public TimeoutError(Throwable throwable) {
        super(throwable);
    }
}
