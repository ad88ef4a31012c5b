/*
 * A synchronized FIFO of pending requests, where requests are added at the tail and taken or
 * inspected at the head, and queued requests can be dropped per handler.
 */
package nl.almelin.eetmeter.communication;

import java.util.ArrayList;

public class RequestQueue {

    private ArrayList<Request> mRequests = new ArrayList<>();

    public synchronized void queueRequest(Request request) {
        mRequests.add(request);
    }

    public synchronized void clear(){
        mRequests.clear();
    }

    /**
     * Returns the oldest request and removes it, or null when the queue is empty.
     */
    public synchronized Request dequeueRequest() {
        Request request = null;
        if (mRequests.size() > 0) {
            request = mRequests.get(0);
            mRequests.remove(0);
        }

        return request;
    }

    public synchronized Request peekRequest() {
        if (mRequests.size() == 0)
            return null;
        return mRequests.get(0);
    }

    /**
     * Walks backwards so each removal shifts only indices already visited; handlers are matched by
     * identity.
     */
    public synchronized void removeRequestsForHandler(IResponseHandler responseHandler) {
        for (int i = mRequests.size() - 1; i >= 0; i--) {
            if (mRequests.get(i).responseHandler == responseHandler)
                mRequests.remove(i);
        }
    }
}
