package com.quamevia.galbs2.dao;

/**
 * 账号(孩子的手表): one watch account the parent has logged in with. One row at a time is
 * current (isCurrent); PupilInfoDaoImpl.setCurrPupil keeps it so.
 */
public class PupilInfo {
	private Long id;
	private String phone;	//儿童手机号码
	private String nickName;	//昵称
	private String hdUrl;	//头像地址
	private String email;
	private boolean isCurrent;	//是否当前账号
	private boolean isOnline;	//是否在线
	private String password;
	private boolean isTrack;	//是否轨迹测试
	private int bIsValidity;	//是否被停用(1停用, 0正常)
	private int authorization;
	private String endValidTime;	//失效时间
	private String logoUrl;
	private String productName;
	private int localization;	//是否被定位(0否, 1是)
	private String imsi;
	private String countryCode;	//国家区号

	public PupilInfo(Long id, String phone, String nickName, String hdUrl, String email,
			boolean isCurrent, boolean isOnline, String password, boolean isTrack, int bIsValidity,
			int authorization, String endValidTime, String logoUrl, String productName,
			int localization, String imsi, String countryCode) {
		this.id = id;
		this.phone = phone;
		this.nickName = nickName;
		this.hdUrl = hdUrl;
		this.email = email;
		this.isCurrent = isCurrent;
		this.isOnline = isOnline;
		this.password = password;
		this.isTrack = isTrack;
		this.bIsValidity = bIsValidity;
		this.authorization = authorization;
		this.endValidTime = endValidTime;
		this.logoUrl = logoUrl;
		this.productName = productName;
		this.localization = localization;
		this.imsi = imsi;
		this.countryCode = countryCode;
	}

	/**
	 * Leaves id null so that an insert assigns a new key.
	 */
	public PupilInfo(String phone, String nickName, String hdUrl, String email, boolean isCurrent,
			boolean isOnline, String password, boolean isTrack, int bIsValidity, int authorization,
			String endValidTime, String logoUrl, String productName, int localization, String imsi,
			String countryCode) {
		this(null, phone, nickName, hdUrl, email, isCurrent, isOnline, password, isTrack,
				bIsValidity, authorization, endValidTime, logoUrl, productName, localization, imsi,
				countryCode);
	}

	public int getAuthorization() {
		return authorization;
	}

	public int getBIsValidity() {
		return bIsValidity;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getEmail() {
		return email;
	}

	public String getEndValidTime() {
		return endValidTime;
	}

	public String getHdUrl() {
		return hdUrl;
	}

	public Long getId() {
		return id;
	}

	public String getImsi() {
		return imsi;
	}

	public boolean getIsCurrent() {
		return isCurrent;
	}

	public boolean getIsOnline() {
		return isOnline;
	}

	public boolean getIsTrack() {
		return isTrack;
	}

	public int getLocalization() {
		return localization;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getProductName() {
		return productName;
	}

	public void setAuthorization(int authorization) {
		this.authorization = authorization;
	}

	public void setBIsValidity(int bIsValidity) {
		this.bIsValidity = bIsValidity;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEndValidTime(String endValidTime) {
		this.endValidTime = endValidTime;
	}

	public void setHdUrl(String hdUrl) {
		this.hdUrl = hdUrl;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setIsCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setIsTrack(boolean isTrack) {
		this.isTrack = isTrack;
	}

	public void setLocalization(int localization) {
		this.localization = localization;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

}
