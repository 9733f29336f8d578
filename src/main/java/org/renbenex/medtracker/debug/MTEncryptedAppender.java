package org.renbenex.medtracker.debug;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.renbenex.medtracker.security.MTSecurityUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTEncryptedAppender extends AppenderSkeleton {

    protected List<String> mCachedLoggingEvents;

    // Constructor
    public MTEncryptedAppender() {
        setName("MTEncryptedAppender");
        mCachedLoggingEvents = new ArrayList<String>();
    }

    @Override
    public boolean requiresLayout() {
        return  false;
    }

    @Override
    public void close() {

    }

    @Override
    protected void append(LoggingEvent loggingEvent) {

        // Locks the appender so cached and new messages are written one at a time, in arrival
        // order.
        synchronized (this){

            // If we HAVE migrated to log file encryption 2
            // Flush the cache then write the new current log
            if (MTPreferenceUtil.isLogFileEncryptionMigrated2()){

                if(mCachedLoggingEvents.size() != 0){
                    flushCache(); // Write to log file
                }
                // Write to log file
                appendLog(loggingEvent.getMessage().toString());
            } else{

                // If we have NOT migrated the logs to encryption 2
                // Add this log to the cache
                appendCache(loggingEvent.getMessage().toString());

            }
        }

    }


    protected void appendLog(String msg) {

        // A failed append empties the whole log file. During a flush, the remaining cached
        // messages are still written afterwards.
        boolean successfulAppend = MTSecurityUtil.addToEncryptedFile(msg);
        if (!successfulAppend){
            MTSecurityUtil.emptyLogFile();
        }
    }

    protected void appendCache(String msg) {
        mCachedLoggingEvents.add(msg);
    }

    protected void flushCache(){
        for (String cachedEvent : mCachedLoggingEvents) {
            appendLog(cachedEvent);
        }
        mCachedLoggingEvents.clear();
    }


}
