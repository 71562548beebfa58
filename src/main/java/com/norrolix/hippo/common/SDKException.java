/*
 * Carries an SDKError through exception handling, as when loadPlugin rejects a class.
 */
package com.norrolix.hippo.common;

import com.norrolix.hippo.struct.SDKError;

public class SDKException extends Exception {
    public SDKError sdkError = null;

    /**
     * No message reaches Exception, so getMessage is null and only toString shows the codes.
     */
    public SDKException(int errno, int channelErrno, String errmsg) {
        sdkError = new SDKError();
        sdkError.err = errno;
        sdkError.channelErrno = channelErrno;
        sdkError.errmsg = errmsg;
    }

    @Override
    public String toString() {
        return String.format("LibNewStart SDKError! errno:%d, channelerrno:%d, errmsg:%s",
                sdkError.err, sdkError.channelErrno, sdkError.errmsg);
    }
}
