/*
 * Holds the FTP port as a constant behind a static getter, which FsService and FsNotification
 * read.
 */
package com.pritalia.shareapps.swiftp;

/**
 * Settings of the FTP server. Ports below 1024 need root, so the server listens on 2121.
 */
public class FtpSettings {
    private static final int PORT_NUMBER = 2121;

    public static int getPortNumber() {
        return PORT_NUMBER;
    }
}
