/*
 * Holds the fields of a login result: an access token, a nested security-policy status, a user
 * number and a server time.
 */
package net.quarora.crm.data.model.repository;

public class LoginInfoModel {
    public class Security {

        /**
         * These three codes are the values policy_reuslt is compared against.
         */
        public static final int SECURITY_NORMAL = 0;//账户状态正常
        public static final int SECURITY_DUESOON = 1;//安全策略快到期
        public static final int SECURITY_OVERDUE = 2;//密码已过期
        int policy_reuslt;
        String policy_msg;

        public int getPolicy_reuslt() {
            return policy_reuslt;
        }

        public String getPolicy_msg() {
            return policy_msg;
        }

    }

    public String access_token;
    public Security security;
    public int usernumber;
    public String servertime;
}
