/* 苍穹（Kingdee Cosmic）替身：服务器时间。 */
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
    public static Date now() {
        // This stub reads the local JVM clock, not the server's time.
        return new Date();
    }
}
