// Stands in for com.iflytek.cloud.ErrorCode (iFlytek MSC SDK): the codes that the stand-in reports.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_NETWORK = 20001;
}
