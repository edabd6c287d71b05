// Small stand-in for xUtils 2's HttpException, written from this project's callers.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status of a refused request, or 0 for an I/O error. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
