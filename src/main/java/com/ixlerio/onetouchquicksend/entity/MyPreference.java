/*
 * Stores the app's login, location, shop and delivery-receiver values as strings in one private
 * SharedPreferences file, named like the default preferences file for the package. getInstance
 * creates a single shared object, and its constructor binds the static sharedPreference field. The
 * setters are instance methods that write one key each and commit. The getters are static and read
 * that same field, so some constructor call must run first. MyInfoFragment calls getInstance right
 * before reading the phone number for this reason, and clears several keys with empty strings on
 * logout.
 */
package com.ixlerio.onetouchquicksend.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MyPreference {
	/**
	 * Lazily created single object returned by getInstance; it stays null until the first call.
	 */
	private static MyPreference preference = null;
	private String packageName = "";
	/**
	 * Static so the static getters can reach it; every constructor call replaces it with the
	 * preferences for the context it was given.
	 */
	private static SharedPreferences sharedPreference;
	/**
	 * These strings are the stored keys; renaming one makes values already saved under the old key
	 * unreachable through these methods.
	 */
	private static final String provice_ = "provice";
	private static final String city_ = "city";
	private static final String district_ = "district";
	private static final String neiborhood_ = "neiborhood";
	private static final String user_id = "userId";
	private static final String business_id = "businessId";
	private static final String user_phone_number = "userPhoneNumber";
	private static final String is_login = "isLogin";
	private static final String chatDb_isCreate = "chatDbIsCreate";
	private static final String prefer_userFrom = "preferUserFrom";
	private static final String business_phone = "businessPhone";

	private static final String receiver_name = "receiverName";
	private static final String receiver_phonenumber = "receiverPhoneNumber";
	private static final String receiver_address = "receiverAddress";
	private static final String receiver_door_number = "receiverDoorNumber";

	/**
	 * The file name is the package name plus "_preferences", opened with MODE_PRIVATE.
	 */
	public MyPreference(Context context) {
		packageName = context.getPackageName() + "_preferences";
		sharedPreference = context.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);

	}

	/**
	 * Synchronized so two threads cannot both see null and build two objects; only the first
	 * caller's context is used, and later contexts are ignored.
	 */
	public static synchronized MyPreference getInstance(Context context) {
		if (preference == null) {
			preference = new MyPreference(context);
		}
		return preference;
	}


	/**
	 * Each setter opens its own editor and commits one key, so the value is written before the
	 * method returns; storing an empty string keeps the key present rather than removing it.
	 */
	public void setProvice(String provice) {
		Editor editor = sharedPreference.edit();
		editor.putString(provice_, provice);
		editor.commit();
	}

	public void setCity(String city) {
		Editor editor = sharedPreference.edit();
		editor.putString(city_, city);
		editor.commit();
	}

	

	public void setDistrict(String district) {
		Editor editor = sharedPreference.edit();
		editor.putString(district_, district);
		editor.commit();
	}

	

	public void setNeiborhood(String neiborhood) {
		Editor editor = sharedPreference.edit();
		editor.putString(neiborhood_, neiborhood);
		editor.commit();
	}

	

	public void setBusinessId(String businessId) {
		Editor editor = sharedPreference.edit();
		editor.putString(business_id, businessId);
		editor.commit();
	}



	public void setUserPhoneNumber(String userPhoneNumber) {
		Editor editor = sharedPreference.edit();
		editor.putString(user_phone_number, userPhoneNumber);
		editor.commit();
	}


	public void setUserId(String user_Id) {
		Editor editor = sharedPreference.edit();
		editor.putString(user_id, user_Id);
		editor.commit();
	}

	/**
	 * The login state is a string, not a boolean; logout in MyInfoFragment stores an empty string
	 * here.
	 */
	public void setIsLogin(String isLogin) {
		Editor editor = sharedPreference.edit();
		editor.putString(is_login, isLogin);
		editor.commit();
	}

	public void setChatDbIsCreate(String chatDbIsCreate) {
		Editor editor = sharedPreference.edit();
		editor.putString(chatDb_isCreate, chatDbIsCreate);
		editor.commit();
	}

	public void setPreferUserFrom(String preferUserFrom) {
		Editor editor = sharedPreference.edit();
		editor.putString(prefer_userFrom, preferUserFrom);
		editor.commit();
	}

	public void setBusinessPhone(String businessPhone) {
		Editor editor = sharedPreference.edit();
		editor.putString(business_phone, businessPhone);
		editor.commit();
	}

	public void setReceiverName(String ReceiverName) {
		Editor editor = sharedPreference.edit();
		editor.putString(receiver_name, ReceiverName);
		editor.commit();
	}

	public void setReceiverPhoneNumber(String receiverPhoneNumber) {
		Editor editor = sharedPreference.edit();
		editor.putString(receiver_phonenumber, receiverPhoneNumber);
		editor.commit();
	}

	public void setReceiverAddress(String receiverAddress) {
		Editor editor = sharedPreference.edit();
		editor.putString(receiver_address, receiverAddress);
		editor.commit();
	}


	/**
	 * The four receiver setters are also called with empty strings on logout, so a cleared
	 * receiver reads back the same as one never set.
	 */
	public void setReceiverDoorNumber(String receiverDoorNumber) {
		Editor editor = sharedPreference.edit();
		editor.putString(receiver_door_number, receiverDoorNumber);
		editor.commit();
	}

	/**
	 * Every getter falls back to an empty string when the key is absent. For example, getProvice
	 * before any setProvice returns "", and so does a read after setProvice("").
	 */
	public static String getProvice() {
		String provice = sharedPreference.getString(provice_, "");
		return provice;
	}

	public static String getCity() {
		String city = sharedPreference.getString(city_, "");

		return city;
	}

	public static String getDistrict() {
		String district = sharedPreference.getString(district_, "");

		return district;
	}

	public static String getNeiborhood() {
		String neiborhood = sharedPreference.getString(neiborhood_, "");
		return neiborhood;
	}

	public static String getBusinessId() {
		String businessId = sharedPreference.getString(business_id, "");

		return businessId;
	}

	public static String getUserPhoneNumber() {
		String userPhoneNumber = sharedPreference.getString(user_phone_number,
				"");

		return userPhoneNumber;
	}

	public static String getUserId() {
		String user_Id = sharedPreference.getString(user_id, "");

		return user_Id;
	}

	public static String getIsLogin() {
		String isLogin = sharedPreference.getString(is_login, "");

		return isLogin;
	}

	/**
	 * The flag is returned as whatever text was stored, and nothing here interprets it; with no
	 * value stored the result is "".
	 */
	public static String getChatDbIsCreate() {
		String chatDbIsCreate = sharedPreference.getString(chatDb_isCreate, "");

		return chatDbIsCreate;
	}

	public static String getPreferUserFrom() {
		String preferUserFrom = sharedPreference.getString(prefer_userFrom, "");
		return preferUserFrom;

	}

	public static String getBusinessPhone() {
		String businessPhone = sharedPreference.getString(business_phone, "");
		return businessPhone;
	}

	public static String getReceiverName() {
		String receiverName = sharedPreference.getString(receiver_name, "");
		return receiverName;
	}

	public static String getReceiverPhoneNumber() {
		String receiverPhoneNumber = sharedPreference.getString(
				receiver_phonenumber, "");
		return receiverPhoneNumber;
	}

	public static String getReceiverAddress() {
		String receiverAddress = sharedPreference.getString(receiver_address,
				"");
		return receiverAddress;
	}

	public static String getReceiverDoorNumber() {

		String receiverDoorNumber = sharedPreference.getString(receiver_door_number,
				"");
		return receiverDoorNumber;
	}

}
