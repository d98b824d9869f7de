/*
 * Groups three nested types: an empty response, a request with terminal id, user, IP and JSON
 * status, and a status record.
 */
package com.jalridor.pos_terminal.manage.bean;

public class UploadPosStatusMsg {

    /**
     * Has no fields.
     */
    public static class UploadPosStatusMsgResponse{

    }

    public static class UploadPosStatusMsgRequest {

        public int pos_id;//终端机id
        public String userid;//用户id
        public String pos_ip;//终端ip
        public String pos_json;//终端状态信息
    }

    public static class PosStatusMsg {

        public String wifiName;// WiFi名称
        public String appVersion;// APP版本
        public String more;//  更多（佳博pos Xxxx）
    }
}
