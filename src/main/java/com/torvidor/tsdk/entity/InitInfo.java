/*
 * Mutable bean of initialization settings: identifiers, a key, a base URL, database name, game
 * type, an icon switch, orientation and platform name, each reached only through its own getter
 * and setter.
 */
package com.torvidor.tsdk.entity;

public class InitInfo {


    /**
     * Every String field stays null until its setter runs; no defaults or validation are applied.
     */
    private String distributorID;
    private String channelID;
    private String key;
    private String baseUrl;
    private String platformID;
    private String versionID;
    /**
     * 该游戏需要连接的对应DB Name
     */
    private String dBName;

    /**
     * 游戏类型
     */
    private int gameType;


    /**
     * 是否显示悬浮框
     */
    private String iconSwitch;


    /**
     * 是否横屏
     */
    private boolean isLandscape;

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public String getIconSwitch() {
        return iconSwitch;
    }

    public void setIconSwitch(String iconSwitch) {
        this.iconSwitch = iconSwitch;
    }

    /**
     * 推荐使用渠道名缩写
     */
    private String platformName;

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public String getDBName() {
        return dBName;
    }

    public void setDBName(String dBName) {
        this.dBName = dBName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getDistributorID() {
        return distributorID;
    }

    public void setDistributorID(String distributorID) {
        this.distributorID = distributorID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPlatformID() {
        return platformID;
    }

    public void setPlatformID(String platformID) {
        this.platformID = platformID;
    }

    public String getVersionID() {
        return versionID;
    }

    public void setVersionID(String versionID) {
        this.versionID = versionID;
    }
}
