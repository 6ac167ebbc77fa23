// Stand-in for the push service library's Batch entry point: keeps what the app configures.
package com.batch.android;

public final class Batch {

    private static Config sConfig;

    private Batch() {
    }

    public static synchronized void setConfig(Config config) {
        sConfig = config;
    }

    public static synchronized Config getConfig() {
        return sConfig;
    }

    public static final class Push {

        private static String sGCMSenderId;

        private Push() {
        }

        public static synchronized void setGCMSenderId(String senderId) {
            sGCMSenderId = senderId;
        }

        public static synchronized String getGCMSenderId() {
            return sGCMSenderId;
        }
    }
}
