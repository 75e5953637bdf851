// Stands in for com.iflytek.cloud.VerifierResult (iFlytek MSC SDK): the outcome of one training or verification pass.
package com.iflytek.cloud;

public class VerifierResult {
    public String source;
    public int ret;
    public int err;
    public int suc;
    public int rgn;
    public String vid;
}
