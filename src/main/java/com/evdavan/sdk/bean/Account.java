/*
 * Holds one account's data in two roles: the exposed fields mirror what the server sends and what
 * is stored, while two transient flags carry local list and database state. There are only plain
 * getters and setters with no checks, so any field may be null or zero when its source lacked it.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;

/**
 * An SDK account as the server sends it and the account database keeps it.
 */
public class Account {
    @Expose
    private long userId;
    @Expose
    private String token;
    @Expose
    private String username;
    @Expose
    private String nick;
    @Expose
    private String phone;
    @Expose
    private String email;
    @Expose
    private String avatar;
    @Expose
    private int platform;
    @Expose
    private boolean hasPwd;
    @Expose
    private String secureScore;
    @Expose
    private String sex;
    @Expose
    private boolean oversea;
    @Expose
    private boolean gmAccount;
    @Expose
    private boolean createNew;
    @Expose
    private boolean setThirdCellphone;
    @Expose
    private boolean activeState;
    @Expose
    private UserIdentification identification;
    @Expose
    private BindInfo bindInfo;
    private short isCurrentLoginAccount;
    /**
     * The "other account" entry at the end of the stored-accounts list; never stored.
     */
    private transient boolean createNewEntry;
    /**
     * When the account was last saved on this device (read from the account database).
     */
    private transient long lastLoginTime;

    /**
     * Zero when the source gave no id; it is a long, so large ids are not cut to the int range.
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public boolean isHasPwd() {
        return hasPwd;
    }

    public void setHasPwd(boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public String getSecureScore() {
        return secureScore;
    }

    public void setSecureScore(String secureScore) {
        this.secureScore = secureScore;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * oversea and gmAccount have no setters; their values come from the data the Account was built
     * from.
     */
    public boolean isOversea() {
        return oversea;
    }

    public boolean isGMAccount() {
        return gmAccount;
    }

    /**
     * Reads the local createNewEntry flag, not the server's createNew; a login's own created-new
     * answer is read through isNewLogin.
     */
    public boolean isCreateNew() {
        return createNewEntry;
    }

    public void setIsCreateNew(boolean createNewEntry) {
        this.createNewEntry = createNewEntry;
    }

    /**
     * Whether the login that returned this account made it (the server's createNew).
     */
    public boolean isNewLogin() {
        return createNew;
    }

    /**
     * Zero unless the database read set it, since the field is transient and Gson skips transient
     * fields when parsing a reply.
     */
    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean isSetThirdCellphone() {
        return setThirdCellphone;
    }

    public void setSetThirdCellphone(boolean setThirdCellphone) {
        this.setThirdCellphone = setThirdCellphone;
    }

    public void setActiveState(boolean activeState) {
        this.activeState = activeState;
    }

    /**
     * Null when the reply had no identification object, so callers must check it before reading
     * from it.
     */
    public UserIdentification getIdentification() {
        return identification;
    }

    public void setIdentification(UserIdentification identification) {
        this.identification = identification;
    }

    /**
     * Null when the reply had no bindInfo object, as with identification.
     */
    public BindInfo getBindInfo() {
        return bindInfo;
    }

    public void setBindInfo(BindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    /**
     * A short rather than a boolean, so callers compare it with numbers; it is zero unless set.
     */
    public short getIsCurrentLoginAccount() {
        return isCurrentLoginAccount;
    }

    public void setIsCurrentLoginAccount(short isCurrentLoginAccount) {
        this.isCurrentLoginAccount = isCurrentLoginAccount;
    }
}
