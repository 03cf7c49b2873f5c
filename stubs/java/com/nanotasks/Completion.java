// Replacement for nanotasks (com.nanotasks, not served by Maven Central): told on the main looper
// how a BackgroundWork ended.
package com.nanotasks;

import android.content.Context;

public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
