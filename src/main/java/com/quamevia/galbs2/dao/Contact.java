package com.quamevia.galbs2.dao;

/**
 * 通讯录联系人: an entry of the watch's phone book. type 0 is a contact, 1 and 2 are friends.
 * Two contacts are equal when all their stored values but the id are equal.
 */
public class Contact {

	private Long id;
	private String phone;
	private String nickName;
	private String cornet;
	private String imsi;
	private int type;

	public Contact(Long id, String phone, String nickName, String cornet, String imsi, int type) {
		this.id = id;
		this.phone = phone;
		this.nickName = nickName;
		this.cornet = cornet;
		this.imsi = imsi;
		this.type = type;
	}

	/**
	 * Leaves id null so that an insert assigns a new key.
	 */
	public Contact(String phone, String nickName, String cornet, String imsi, int type) {
		this(null, phone, nickName, cornet, imsi, type);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Contact)) {
			return false;
		}
		Contact other = (Contact) o;
		return type == other.type && same(phone, other.phone) && same(nickName, other.nickName)
				&& same(cornet, other.cornet) && same(imsi, other.imsi);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return phone == null ? 0 : phone.hashCode();
	}

	public String getCornet() {
		return cornet;
	}

	public Long getId() {
		return id;
	}

	public String getImsi() {
		return imsi;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhone() {
		return phone;
	}

	public int getType() {
		return type;
	}

	public void setCornet(String cornet) {
		this.cornet = cornet;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setType(int type) {
		this.type = type;
	}

}
