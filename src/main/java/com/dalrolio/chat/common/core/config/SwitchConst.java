/*
 * Holds only String constants, each a key naming an on/off switch. The constant names end in
 * ENABLE or DISABLE to show which way the switch acts. Most values carry an android_ prefix while
 * some, such as FUNC_ALIAS_NAME_DISABLE, do not, so refer to the constant rather than retyping its
 * text.
 */
package com.dalrolio.chat.common.core.config;

/**
 * Has no methods or state; the constants are read statically.
 */
public class SwitchConst {

    public static final String ADMIN_PERMISSION_BURYING_POINT_DISABLE = "android_admin_permission_burying_point_disable";

    public static final String NEW_LOGIN = "android_new_login_enable";

    /**
     * 可以关闭请求要携带的 header e-client
     */
    public static final String E_CLIENT_HEADER_DISABLE = "android_e_client_header_disable";

    public static final String FUNC_ALIAS_NAME_DISABLE = "func_alias_name_disable";

    public static final String FIX_SWITCH_ACCOUNT_LOSS_CHAT_HISTORY = "android_fix_switch_account_loss_chat_history";


    public static final String PICTURE_DOT_CRASH_BUGFIX_DISABLE = "android_picture_dot_crash_bugfix_disable";


    public static final String ANOTHER_LOGIN_ENABLE = "android_another_login_enable";


    public static final String OPT_BASE_MOD_LOAD_PROCESS_DISABLE = "opt_base_mod_load_process_disable";

    public static final String DESTROY_USER_DISABLE = "android_destroy_user_enable";

    public static final String IS_DOT_PROGRESSBAR_THREAD_BUG_ENABLE = "android_is_dot_progressbar_thread_bug_enable";


    /**
     * 是否关闭配置文件的 url更换功能
     */
    public static final String IS_CHANGE_CONFIG_URL_DISABLE = "android_is_change_config_url_disable";

    /**
     * 重连ws时检测手机网络情况
     */
    public static final String RECONNECT_WS_CHECK_NET_STATUS_ENABLE = "reconnect_websocket_check_net_status";


}
