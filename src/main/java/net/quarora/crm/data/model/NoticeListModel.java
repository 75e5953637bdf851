/*
 * Holds one notice as shown in a list: its id, title, header remark and image, send status,
 * go-live time, creator, type, content, record version, read flag and creation time. It is a plain
 * serializable bean with direct getters and setters, and no field is validated or converted.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;

public class NoticeListModel implements Serializable {

    /**
     * Values for readflag. An int field starts at 0, so a notice counts as UnRead until something
     * sets it to Read.
     */
    public static final int
            UnRead = 0,
            Read = 1;


    /**
     * noticeid : 5cbf22be-8918-88b9-8391-5b2c62ee42c3
     * noticetitle : 药店下简捷快生草  女客户直接背左庙微博
     * headremark : 这不是一条测试，而是一条重磅消息通知，无论如何也要认真读一读
     * headimg :
     * sendstatus : 已发送
     * onlivetime : 2017-08-07
     * noticetype : 通知
     * msgcontent : 大公鸡或积极分子等环境孩子给大顿巴托尔
     * recversion : 30
     * readflag : 0
     * reccreated : 2017-07-08 06:20:46
     */

    private String noticeid;
    private String noticetitle;
    private String headremark;
    private String headimg;
    private String sendstatus;
    /**
     * Go-live time kept as raw text; nothing here parses it.
     */
    private String onlivetime;
    /**
     * Absent from the sample above but handled like the other fields; null until set.
     */
    private String creator;
    private String noticetype;
    private String msgcontent;
    /**
     * Record version as an int; this class never compares or changes it.
     */
    private int recversion;
    /**
     * Expected to hold UnRead or Read; any other value matches neither constant.
     */
    private int readflag;// 用来标识已读
    /**
     * Creation timestamp kept as raw text, like onlivetime.
     */
    private String reccreated;


    public String getNoticeid() {
        return noticeid;
    }

    public void setNoticeid(String noticeid) {
        this.noticeid = noticeid;
    }

    public String getNoticetitle() {
        return noticetitle;
    }

    public void setNoticetitle(String noticetitle) {
        this.noticetitle = noticetitle;
    }

    public String getHeadremark() {
        return headremark;
    }

    public void setHeadremark(String headremark) {
        this.headremark = headremark;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getSendstatus() {
        return sendstatus;
    }

    public void setSendstatus(String sendstatus) {
        this.sendstatus = sendstatus;
    }

    public String getOnlivetime() {
        return onlivetime;
    }

    public void setOnlivetime(String onlivetime) {
        this.onlivetime = onlivetime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getNoticetype() {
        return noticetype;
    }

    public void setNoticetype(String noticetype) {
        this.noticetype = noticetype;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public int getRecversion() {
        return recversion;
    }

    public void setRecversion(int recversion) {
        this.recversion = recversion;
    }

    /**
     * Compare the result against UnRead or Read rather than against literal numbers.
     */
    public int getReadflag() {
        return readflag;
    }

    public void setReadflag(int readflag) {
        this.readflag = readflag;
    }

    public String getReccreated() {
        return reccreated;
    }

    public void setReccreated(String reccreated) {
        this.reccreated = reccreated;
    }
}
