// Stand-in for Google Play services' Api (Play services can't run here: it needs the Play services app).
// Names an API handed to GoogleApiClient.Builder.addApi, e.g. LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
