/*
 * Decides when download progress may be published: after over 5 seconds since the last timed
 * publish, or once the byte count passes the next twentieth of the length.
 */
package com.garvirio.crema.module.network.downloader;

public class PublishTimeUtil {
    private long lastPublishTime;
    private int logPercent;

    public boolean isAvailablePublish(long total, long lenghtOfFile) {
        long currentTime = System.currentTimeMillis();

        if(logPercent == 0) {
            logPercent = (int) (lenghtOfFile / 20) ;
        }

        if (lastPublishTime + 5000 < currentTime) {
            this.lastPublishTime = currentTime;
            return true;
        } else if ((total) > logPercent) {
            logPercent += (int) (lenghtOfFile / 20) ;
            return true;
        }
        
        return false;
    }

    public void reset(){
        lastPublishTime = 0;
        logPercent = 0;
    }
}
