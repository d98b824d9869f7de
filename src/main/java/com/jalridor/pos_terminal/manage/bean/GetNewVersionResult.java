package com.jalridor.pos_terminal.manage.bean;

/**
 * Success is signalled both by status and by isSuccess; -103 means the client is already current,
 * not that the call failed.
 */
public class GetNewVersionResult {
    public boolean isSuccess;//是否成功
    public String  message;//信息提示
    public int status;//状态码：200成功，-101无权限，-102失败，-103没有新版本 -10 系统错误
    public String scopeid;//ID
    public String v;//版本编号,时间戳
    public String url;//新版本文件的下载地址
    /**
     * This is typed as Object because the length may come back as a number or as a string; convert
     * it before doing any arithmetic.
     */
    public Object filelength;//文件长度
    public boolean need;//是否需要更新
}
