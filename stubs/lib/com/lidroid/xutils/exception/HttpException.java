// Stand-in for xUtils' HTTP error, a library no registry here serves: why a download failed.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
