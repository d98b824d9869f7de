// Stand-in for xUtils' HttpHandler, the handle HttpUtils.download returns: cancel stops the
// download and drops the callbacks it has not delivered yet.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
