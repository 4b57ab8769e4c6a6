/* 苍穹（Kingdee Cosmic）替身：全局唯一长整型主键。 */
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    /**
     * IDs here count up from 100001 and are unique only within this JVM, unlike the platform's
     * globally unique IDs.
     */
    public static long genGlobalLongId() {
        return NEXT_ID.incrementAndGet();
    }
}
