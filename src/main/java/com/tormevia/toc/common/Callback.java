/*
 * Listener for an async task's outcome, taking either a result or an error as an untyped Object.
 */
package com.tormevia.toc.common;

public interface Callback {
    public void onComplete(Object res);
    public void onFailed(Object err);
}
