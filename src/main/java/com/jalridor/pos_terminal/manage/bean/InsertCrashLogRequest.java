package com.jalridor.pos_terminal.manage.bean;

/**
 * This payload is sent when the app reports a crash.
 */
public class InsertCrashLogRequest {
    public String log_name;//日志名称
    public int pos_id;//终端机id
    public String userid;//用户id
    public String app_version;//当前版本
    public String log_content;//日志内容
    public String filePath;//文件路径
}
