package com.weltania.android.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.Keep;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.event.BREventListener;
import com.weltania.android.event.BROAIDListener;

/**
 * 对外接口
 */
@Keep
public interface IBRSdkApi {

    /** SDK初始化 */
    void onAppCreate(Application app);

    /** 设置事件监听器 */
    void setEventListener(BREventListener listener);

    /** 删除事件监听器 */
    void removeListener(BREventListener listener);

    /** 显示隐私政策 */
    void showProtocol();

    /** 初始化 */
    void onInit(String appId, String appSecret);

    /** 初始化 */
    void onInit();

    /** 登录 */
    void onLogin();

    /** 上传游戏角色数据 */
    void onUpRole(WeltaNiaRole weltaNiaRole);

    /** 支付 */
    void onPay(WeltaNiaPay weltaNiaPay);

    /** 登出 */
    void onLogout();

    /** 退出游戏 */
    void onExit();

    /** 获取OAID */
    void getOAID(BROAIDListener listener);

    /** Activity.onRequestPermissionsResult */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /** Activity.onActivityResult */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Activity.onConfigurationChanged */
    void onConfiguration(Configuration newConfig);
}
