/*
 * Static helpers for the notification list: a badge label for a count, a newest-first sort, a
 * 30-day expiry filter and a relative "time ago" label. Sorting and filtering read each
 * notification's created time, which comes from its module.
 */
package org.renbenex.medtracker.GCM;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTViewUtil;

public class MTGCMNotificationHelper {

    /**
     * Counts 1 to 9 are shown as digits, 10 or more as "9+", and zero or negative as an empty
     * string; for example 12 gives "9+".
     */
    public static String getNotificationAlertCount(int count) {
        String alertMsg = "";
        if (count > 0 && count < 10) {
            alertMsg = count + "";
        } else if (count >= 10) {
            alertMsg = "9+";
        }
        return alertMsg;
    }

    /**
     * Sorts the given list in place and returns that same list, newest created time first, with
     * null entries moved to the end.
     */
    public static ArrayList<MTGCMNotification> sortNotificationByTime(
            ArrayList<MTGCMNotification> cache) {
        if (cache.size() > 0) {
            Collections.sort(cache, new Comparator<Object>() {
                public int compare(Object object1, Object object2) {
                    int result = 0;
                    MTGCMNotification notification1 = (MTGCMNotification) object1;
                    MTGCMNotification notification2 = (MTGCMNotification) object2;
                    if (notification1 == null) {
                        return 1;
                    } else if (notification2 == null) {
                        return -1;
                    } else if (notification1.getCreatedTime() > notification2
                            .getCreatedTime()) {
                        result = -1;
                    } else if (notification1.getCreatedTime() < notification2
                            .getCreatedTime()) {
                        result = 1;
                    }
                    return result;
                }
            });
        }
        return cache;
    }

    /**
     * Builds a new list instead of modifying cache, keeping notifications whose created time is at
     * most 30 days from today by MTDateUtil.getDifferenceInDays.
     */
    public static ArrayList<MTGCMNotification> removeExpiredNotification(
            ArrayList<MTGCMNotification> cache) {
        ArrayList<MTGCMNotification> result = new ArrayList<MTGCMNotification>();
        if (cache.size() > 0) {
            Calendar today = Calendar.getInstance();
            for (MTGCMNotification tNotification : cache) {
                Calendar otherDay = Calendar.getInstance();
                otherDay.setTimeInMillis(tNotification.getCreatedTime());
                if (MTDateUtil.getDifferenceInDays(today, otherDay) <= 30) {
                    result.add(tNotification);
                }
            }
        }

        return result;
    }

    public static String getTimeString(long receivedDate) {
        String result = "";
        Date currentTime = new Date();
        // Whole seconds; a received time in the future gives a negative value and falls into "Just
        // now".
        long diffInSec = (currentTime.getTime() - receivedDate) / 1000;
        // mins
        if (diffInSec <= 60) {
            result = "Just now";
        }

        // Integer division truncates, so 150 s gives "2 minutes ago" and exactly 3600 s gives "60
        // minutes ago".
        if (diffInSec > 60 && diffInSec <= 3600) {
            if (diffInSec / 60 == 1) {
                result = "1 minute ago";
            } else {
                result = diffInSec / 60 + " minutes ago";
            }
        }

        // hours
        if (diffInSec > 3600 && diffInSec <= 86400) {
            // Covers 3601 to 86400 s; 7200 s gives "2 hours ago" and exactly 86400 s gives "24
            // hours ago".
            if (diffInSec / 3600 == 1) {
                result = "1 hour ago";
            } else {
                result = diffInSec / 3600 + " hours ago";
            }
        }

        // days
        if (diffInSec > 86400 && diffInSec <= 259200) {
            // Covers up to 259200 s, three days; 172800 s gives "2 days ago".
            if (diffInSec / (60 * 60 * 24) == 1) {
                result = "1 day ago";
            } else {
                result = diffInSec / (60 * 60 * 24) + " days ago";
            }
        }

        SimpleDateFormat sdf = MTViewUtil.getSimpleDateFormat("MMM dd");
        DateFormat timeFormat = MTViewUtil.getTimeFormatter(DateFormat.SHORT);
        // Anything older than three days switches from a relative label to the month, day and
        // short time.
        if (diffInSec > 259200) {
            result = sdf.format(receivedDate) + " at "
                    + timeFormat.format(receivedDate);
        }
        return result;
    }
}
