/*
 * Process-wide broadcaster of app-open events: getInstance lazily creates one shared instance, and
 * notifyListeners calls didAppOpen on each registered listener in registration order.
 */
package org.renbenex.medtracker;

import java.util.ArrayList;
import java.util.List;

public class MTAppOpenManager
{
    private static MTAppOpenManager instance;
    private List<MTAppOpenListener> mAppOpenListeners = new ArrayList<MTAppOpenListener>();

    public static synchronized MTAppOpenManager getInstance()
    {
        if (instance == null)
            instance = new MTAppOpenManager();

        return instance;
    }

    private MTAppOpenManager()
    {
    }

    public void notifyListeners()
    {
        for (MTAppOpenListener listener : mAppOpenListeners)
            listener.didAppOpen();
    }

    public void registerAppOpenListener(MTAppOpenListener listener)
    {
        // Duplicates are not filtered, so a listener registered twice is called twice per
        // notification.
        mAppOpenListeners.add(listener);
    }

    public interface MTAppOpenListener
    {
        public void didAppOpen();
    }
}
