// Stand-in for Google Play services' Result (Play services can't run here: it needs the Play services app).
// What a PendingResult delivers: anything that carries a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
