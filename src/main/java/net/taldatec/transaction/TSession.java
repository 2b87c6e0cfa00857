/*
 * Carries one client session's login data as a serializable bean: identity and credentials, login
 * time, client machine, address and number, version details, and settings such as a service name,
 * a cache filter class name and a default for compression. getJavaVersion is the only accessor
 * with logic; every other getter returns the stored value, which is null until it is set.
 */
package net.taldatec.transaction;

import java.io.Serializable;

public class TSession implements Serializable
{
	/**
	 * A fixed value keeps older serialized sessions readable as long as the set of fields stays
	 * the same.
	 */
	private static final long serialVersionUID = 1L;
	private String sessionId;
	private Integer userId;
	private String userName;
	private String userPassword;
	private java.util.Date loginTs;
	private String computerName;
	/**
	 * An Integer, so it can be null; TView passes it to PreparedStatement.setInt, where a null
	 * fails on unboxing.
	 */
	private Integer clientNo;
	private String ipAddress;

	private String javaVersion;
	private Integer uiVersion;
	private String serviceNm;
	/**
	 * Kept as a name only; nothing here loads or checks the class.
	 */
	private String cacheFilterClassNm;
	
	/**
	 * Three states: null means not set, so callers that unbox it must handle null first.
	 */
	private Boolean compressByDefault;

	private String loginNm;

	/**
	 * Leaves every field null, so a session is filled in through the setters.
	 */
	public TSession() {}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
	}


	public void setComputerName(String computerName)
	{
		this.computerName = computerName;
	}

	public String getComputerName()
	{
		return computerName;
	}

	public void setLoginTs(java.util.Date loginTs)
	{
		this.loginTs = loginTs;
	}

	public java.util.Date getLoginTs()
	{
		return loginTs;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public Integer getClientNo() {
		return clientNo;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getJavaVersion()
	{
		// Never returns null: after setJavaVersion(null), or with no value ever set, this returns
		// "0.0".
		return javaVersion == null ? "0.0" : javaVersion;
	}

	public void setJavaVersion(String javaVersion)
	{
		this.javaVersion = javaVersion;
	}

	public Integer getUiVersion() {
		return uiVersion;
	}

	public void setUiVersion(Integer uiVersion) {
		this.uiVersion = uiVersion;
	}

	public Boolean getCompressByDefault() {
		return compressByDefault;
	}

	public void setCompressByDefault(Boolean compressByDefault) {
		this.compressByDefault = compressByDefault;
	}

	public String getServiceNm() {
		return serviceNm;
	}

	public void setServiceNm(String serviceNm) {
		this.serviceNm = serviceNm;
	}

	public String getCacheFilterClassNm() {
		return cacheFilterClassNm;
	}

	public void setCacheFilterClassNm(String cacheFilterClassNm) {
		this.cacheFilterClassNm = cacheFilterClassNm;
	}

	public String getLoginNm() {
		return loginNm;
	}

	public void setLoginNm(String loginNm) {
		this.loginNm = loginNm;
	}
}
