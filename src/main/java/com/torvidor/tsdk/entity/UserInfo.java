/*
 * Holds one user's session: display and platform names, UID, tokens, platform credentials and
 * status, and role-creation restriction data. Fields keep capitalized names, so field-based JSON
 * such as PayAdapter's Gson output uses keys like UID and Token unless naming is configured
 * otherwise, while accessors follow camel case.
 */
package com.torvidor.tsdk.entity;

public class UserInfo {

    private String UserName;
    /**
     * UserAdapter.login treats a non-empty UID as an existing session and reports it instead of
     * starting a login.
     */
    private String UID;
    private String Token;
    private String ChannelToken;
    private String PlatformPassword;
    private String PlatformStatus;
    private String PlatformUid;
    private String PlatformUsername;
    /**
     * Starts false, but setters accept null, so getters can return null and unboxing that throws
     * NullPointerException.
     */
    private Boolean StopCreateRole=false;
    /**
     * Starts as an empty string, unlike the other String fields, which start null.
     */
    private String StopCreateTime="";
    // 是否接了钱狗支付
    private Boolean IsQGPay=false;

    public String getChannelToken() {
        return ChannelToken;
    }

    public void setChannelToken(String channelToken) {
        ChannelToken = channelToken;
    }

    /**
     * The accessor pair drops the field's Is prefix.
     */
    public Boolean getQGPay() {
        return IsQGPay;
    }

    public void setQGPay(Boolean QGPay) {
        IsQGPay = QGPay;
    }

    public String getPlatformPassword() {
        return PlatformPassword;
    }

    public void setPlatformPassword(String platformPassword) {
        PlatformPassword = platformPassword;
    }

    public String getPlatformStatus() {
        return PlatformStatus;
    }

    public void setPlatformStatus(String platformStatus) {
        PlatformStatus = platformStatus;
    }

    public String getPlatformUid() {
        return PlatformUid;
    }

    public void setPlatformUid(String platformUid) {
        PlatformUid = platformUid;
    }

    public String getPlatformUsername() {
        return PlatformUsername;
    }

    public void setPlatformUsername(String platformUsername) {
        PlatformUsername = platformUsername;
    }

    public Boolean getStopCreateRole() {
        return StopCreateRole;
    }

    public void setStopCreateRole(Boolean stopCreateRole) {
        StopCreateRole = stopCreateRole;
    }

    public String getStopCreateTime() {
        return StopCreateTime;
    }

    public void setStopCreateTime(String stopCreateTime) {
        StopCreateTime = stopCreateTime;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }


}
