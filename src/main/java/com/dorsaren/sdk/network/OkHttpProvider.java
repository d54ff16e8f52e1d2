package com.dorsaren.sdk.network;

import okhttp3.OkHttpClient;

/**
 * One client for every request the SDK makes, so they share connections.
 */
public final class OkHttpProvider {

    private static volatile OkHttpClient connection;

    private OkHttpProvider() {
    }

    public static OkHttpClient getConnection() {
        if (connection == null) {
            synchronized (OkHttpProvider.class) {
                if (connection == null) {
                    connection = new OkHttpClient();
                }
            }
        }
        return connection;
    }
}
