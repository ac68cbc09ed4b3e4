/* Stand-in for the PubNative client's API endpoints. */
package net.pubnative.library.model;

public enum APIEndpoint {
    NATIVE("native");

    private final String path;

    APIEndpoint(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
