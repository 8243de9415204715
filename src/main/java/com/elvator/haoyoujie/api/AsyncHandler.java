package com.elvator.haoyoujie.api;

/**
 * Receives the outcome of an asynchronous request; cookie is whatever object the caller supplied
 * with that request.
 */
public interface AsyncHandler {

    /**
     * executed when the response is received
     * 
     * @param httpCode
     *            http return code
     * @param data
     *            response data
     * @param cookie
     *            custom params
     */
    void onCompleted(final int httpCode, final String data,
            final Object cookie);

    /**
     * executed when throwable happens
     * 
     * @param e
     *            the throwable.
     * @param cookie
     *            custom params
     */
    void onThrowable(final Throwable e, Object cookie);

}
