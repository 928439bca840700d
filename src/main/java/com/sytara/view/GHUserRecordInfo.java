/*
 * Plain data holder for one logged-in account: its id, name, session id and an integer login type,
 * each with a getter and setter.
 */
package com.sytara.view;

/**
 * 用户登录账号对象
 */


public class GHUserRecordInfo {


    private String userId; //用户id
    private String userName;//用户名
    private String userSessionid;
    /**
     * Defaults to 0 when setUserLoginType is never called.
     */
    private int userLoginType;//账号类型

    public String getUserId() {
        return userId;
    }

    public int getUserLoginType() {
        return userLoginType;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserSessionid() {
        return userSessionid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserLoginType(int userLoginType) {
        this.userLoginType = userLoginType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSessionid(String userSessionid) {
        this.userSessionid = userSessionid;
    }


    @Override
    public String toString() {
        // Fields that were never set print as the text null inside quotes, for example
        // GHUserRecordInfo{userId='null', userName='null', userSessionid='null', userLoginType=0}.
        return "GHUserRecordInfo{" +
            "userId='" + userId + '\'' +
            ", userName='" + userName + '\'' +
            ", userSessionid='" + userSessionid + '\'' +
            ", userLoginType=" + userLoginType +
            '}';
    }
}
