/*
 * Keeps an ordered list of host names plus a current index, letting callers read the current host,
 * rotate to the next, or jump to a random one.
 */
package nl.almelin.eetmeter.communication;

import java.util.ArrayList;
import java.util.Random;

public class HostNameCollection  {

    private ArrayList<HostName> mHostNames = new ArrayList<>();
    private int mCurrentIndex;

    public void add (HostName hostName) {
        mHostNames.add(hostName);
    }

    public HostName add(String address, boolean secure) {
        HostName hostName = new HostName();
        hostName.address = address;
        hostName.secure = secure;
        mHostNames.add(hostName);
        return hostName;
    }

    public HostName getCurrentHost() {
        // Throws IndexOutOfBoundsException while the collection is empty.
        return mHostNames.get (mCurrentIndex);
    }

    /**
     * Advances cyclically: with three hosts the index goes 0, 1, 2, then wraps to 0.
     */
    public void setNextHost() {
        if (mCurrentIndex < mHostNames.size() - 1)
            mCurrentIndex++;
        else
            mCurrentIndex = 0;
    }

    /**
     * The Random is reseeded from the clock on every call; an empty collection resets the index to
     * 0.
     */
    public void setRandomHostName() {
        if (mHostNames.size() > 0) {
            Random random = new Random();
            random.setSeed(System.currentTimeMillis());
            mCurrentIndex = random.nextInt(mHostNames.size());
        }
        else
            mCurrentIndex = 0;
    }

    public int size(){
        return mHostNames.size();
    }
}
