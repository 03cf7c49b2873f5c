// Replacement for nanotasks (com.nanotasks, not served by Maven Central): the work that
// Tasks.executeInBackground runs on a background thread.
package com.nanotasks;

public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
