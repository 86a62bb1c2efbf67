/*
 * Collects fixed SDK values in an interface, so every field is implicitly public, static and
 * final; the nested ApiPaths groups relative endpoint paths.
 */
package com.weltania.android.data;

public interface SdkConstants {
    /**
     * versionCode 936 and versionName "9.3.6" are separate literals, so changing one means
     * updating the other by hand.
     */
    int versionCode = 936;
    String versionName = "9.3.6";

    String signConfigFileName = "weltania_sign_config.json";
    String configFileName = "weltania_config.json";
    String channelFileName = "weltania_channel.json";

    String appIdKey = "AppId";
    String appKeyKey = "AppKey";
    String channelMainName = "yxchannelmain";
    String brandName = "boRan";

    String privacyTip = "在此特别提醒您在注册成为用户之前，请认真阅读本《隐私政策》与《用户协议》，确保您充分理解本协议中各条款。请您审慎阅读并选择接受或不接受本协议。您的注册、登录、使用等行为将视为对本协议的接受，并同意接受本协议《各项条款的约束》。";
    /**
     * Both titles appear word for word inside privacyTip, so editing either string alone can leave
     * a title that no longer matches the tip text.
     */
    String[] agreementTitles = {"《隐私政策》", "《用户协议》"};

    /**
     * A long in milliseconds, so 3000 is three seconds.
     */
    long timeoutMillis = 3000;
    int maxAttempts = 48;

    String rsaPublicKey= "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXVfYj8uxD08XhVbHOCMRW2FmY21PdAokpnWB1HNCDn4TBu7N/eNvV6MRgGAZyhFAq3okPy4FMVLCP7YX8bt/kU1kkQT2su0+m6wTivkMD6WIpij8nJjLuhk2HHeMptzfwdFecfGNnDYSzCUqUCzkB/ghBfqZQl5o31ttlwIYlyQIDAQAB";

    /**
     * Every path starts with "/" and is relative, grouped by prefixes such as /login, /reg, /info
     * and /trumpet.
     */
    interface ApiPaths {
        String initPath = "/init";

        String loginUserPath = "/login/user";
        String loginPlatformPath = "/login/platform";
        String gameRolePath = "/game_role";
        String gameInitPath = "/game/init";
        String logoutPath = "/logout";

        String regGetPhonePath = "/reg/get_phone";
        String regUserNamePath = "/reg/user_name";
        String regAuthPhonePath = "/reg/auth_phone";

        String crashPath = "/crash";

        String infoIdentifySetPath = "/info/identify_set";
        String phoneBindGetCodePath = "/info/phone_bind/get_code";
        String phoneBindAuthCodePath = "/info/phone_bind/auth_code";

        String trumpetListPath= "/trumpet/list";
        String trumpetAddPath= "/trumpet/add";
        String trumpetSetRemarkPath= "/trumpet/set_remark";
        String trumpetCheckPath= "/trumpet/check";

        String gameSdkIdentifyPath= "/game/sdk/identify";
        String handleRequestPath= "/handle_request";
    }

    String jsInterfaceName = "appAndroidJS";
}
