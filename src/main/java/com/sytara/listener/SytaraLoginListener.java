/*
 * Single callback through which a finished login hands over its SytaraLoginInfo.
 */
package com.sytara.listener;

import com.sytara.entity.SytaraLoginInfo;

/**
 * 登录监听器，实现DamoreLoginInfo方式获取用户信息
 */

public interface SytaraLoginListener {

    void SytaraLoginInfo(SytaraLoginInfo loginInfo);
}
