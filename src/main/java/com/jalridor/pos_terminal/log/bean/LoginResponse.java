/*
 * Holds the login reply in public fields: a success flag, message, login serial number and
 * timestamp. Other holds the session id and a nested User profile. Each toString prints a readable
 * summary.
 */
package com.jalridor.pos_terminal.log.bean;

public class LoginResponse {

    public boolean isSuccess;
    public String message;
    public String user_login_sn;
    public String login_time_stamp;
    public Other other;

    public class Other {
        public String session_id;
        public User user;

        @Override
        public String toString() {
            return "Other{" +
                    "session_id='" + session_id + '\'' +
                    ", user=" + user +
                    '}';
        }
    }

    /**
     * Profile fields of the logged-in user; its toString leaves out icon and bgIcon.
     */
    public class User {
        public String id_user;
        public String username;
        public String loginname;
        public String publishedname;
        public String mobilenum;
        public String viewUserName;
        public String icon;
        public String bgIcon;

        @Override
        public String toString() {
            return "User{" +
                    "id_user='" + id_user + '\'' +
                    ", username='" + username + '\'' +
                    ", loginname='" + loginname + '\'' +
                    ", publishedname='" + publishedname + '\'' +
                    ", mobilenum='" + mobilenum + '\'' +
                    ", viewUserName='" + viewUserName + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Leaves out isSuccess and login_time_stamp; other is printed through Other.toString,
        // which in turn calls User.toString.
        return "LoginResponse{" +
                "message='" + message + '\'' +
                ", user_login_sn='" + user_login_sn + '\'' +
                ", other=" + other +
                '}';
    }
}
