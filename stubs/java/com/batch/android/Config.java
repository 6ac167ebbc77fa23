// Stand-in for the push service library's configuration: holds the API key it was built with.
package com.batch.android;

public final class Config {

    private final String mApiKey;

    public Config(String apiKey) {
        mApiKey = apiKey;
    }

    public String getApiKey() {
        return mApiKey;
    }
}
