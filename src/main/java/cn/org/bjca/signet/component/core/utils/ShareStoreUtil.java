/*
 * Stores string settings in a private SharedPreferences file and moves user data that an older
 * layout kept in the app's default SharedPreferences into that file and the database. setInfo and
 * both getInfo overloads read and write the private file, while getOldInfo and setOldInfo use the
 * default file. updateData fills the two prefix maps, copies the seed and the decrypted policy,
 * and decrypts the old user list to find each MsspID. It then inserts every ID into the database
 * and copies each per-user entry into its new field, decrypting the entries listed in encKeyMap
 * first.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.org.bjca.signet.component.core.bean.params.ParamUserRef;
import cn.org.bjca.signet.component.core.database.CoreDataBaseDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ShareStoreUtil {
	
	/**
	 * Private preferences file shared by setInfo and both getInfo overloads; the old-version
	 * helpers use the default file instead.
	 */
	private static final String SHARE_NAME = "SIGNET_CONFIG";

	public static final String SEED_RANDOM = "SEED_RANDOM";//硬件版传给后台的随机数
	public static final String SERV_URL = "SERV_URL";//后台服务地址
	public static final String YWQ_DEVICE = "YWQ_DEVICE";
	public static final String CURRENT_MSSP_ID = "CURRENT_MSSP_ID";//当前正在使用的MsspID
	public static final String SYMM_ENC_KEY = "SYMM_ENC_KEY";//硬件版加密用的key
	public static final String PIN_GEN_CERT = "PIN_GEN_CERT";//读取随机口令cert
	public static final String USE_SELF_SIGN_CERT = "USE_SELF_SIGN_CERT";//使用自签cert
	public static final String IMEI_CONFIG = "IMEI_CONFIG";//imei开关
	public static final String APP_ID = "APP_ID";//APP_ID
	public static final String APP_POLICY = "APP_POLICY";//应用策略数据
	public static final String PROJECT_SUFFIX = "PROJECT_SUFFIX";
	public static final String SHOW_PRIVACY_MODE = "SHOW_PRIVACY_MODE";//隐私协议开关
	public static final String OCR_CONFIG = "OCR_CONFIG";//OCR开关
	public static final String PRIVACY_UPDATE_TIME = "PRIVACY_UPDATE_TIME";//隐私协议更新时间
	
	public static final String CONFIG_FILE_VERSION = "CONFIG_FILE_VERSION";//configxml版本 2.2.0
	public static final String CONFIG_FILE_VERSION_NUM = "2.2.0";
	
	public static final String UPDATE_DATA_FROM_OLDVERSION = "UPDATE_DATA_FROM_OLDVERSION";//旧数据是否需要更新
	public static final String UPDATE_DATA_FROM_OLDVERSION_FINISH = "UPDATE_DATA_FROM_OLDVERSION_FINISH";//旧数据是否更新完成

	/**
	 * Filled only by updateData; repeat calls put the same pairs again, so the contents stay the
	 * same after the first call. HashMap iteration order is unspecified, so fields are copied in
	 * no fixed order.
	 */
	public static final Map<String, String> plainKeyMap = new HashMap<>();//旧版本未加密数据的key前缀 -> 新字段名
	public static final Map<String, String> encKeyMap = new HashMap<>();   //旧版本加密数据的key前缀 -> 新字段名

	/**
	 * Shared preference 写入值
	 *
	 * @param context    上下文
	 * @param key        key值
	 * @param defaultObj 值
	 */
	public static void setInfo(Context context, String key, String defaultObj) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, defaultObj);
		// commit() writes before returning, so a getInfo call right after this one sees the new
		// value.
		editor.commit();
	}

	/**
	 * Shared preference 读取值，不存在时返回空字符串
	 *
	 * @param context 上下文
	 * @param key     key值
	 */
	public static String getInfo(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		// A missing key and a key stored as an empty string both return "", so callers cannot tell
		// them apart.
		return sp.getString(key, "");
	}

	/**
	 * Shared preference 读取值
	 *
	 * @param context     上下文
	 * @param key         key值
	 * @param defaultInfo 不存在时返回的默认值
	 */
	public static String getInfo(Context context, String key, String defaultInfo) {
		SharedPreferences sp = context.getSharedPreferences(SHARE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultInfo);
	}

	//读取旧版本保存在默认SharedPreferences中的值
	public static String getOldInfo(Context context, String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// new String() is empty, giving the same absent-key result as getInfo(context, key).
		return sp.getString(key, new String());
	}

	public static void setOldInfo(Context context, String key, String value) {
		// Writes to the default preferences file, not SHARE_NAME, so only getOldInfo reads these
		// values back.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	//将旧版本保存的用户数据迁移到新的配置和数据库中
	public static void updateData(Context context) {
		encKeyMap.put("KEY_OFFLINE_LOGIN_RSA", "_RSA_OFFLINE_AUTH_RANDOM");
		encKeyMap.put("KEY_OFFLINE_LOGIN_SM2", "_SM2_OFFLINE_AUTH_RANDOM");
		encKeyMap.put("KEY_OFFLINE_SIGN_RSA", "_RSA_OFFLINE_SIGN_RANDOM");
		encKeyMap.put("KEY_OFFLINE_SIGN_SM2", "_SM2_OFFLINE_SIGN_RANDOM");
		encKeyMap.put("KEY_LOGIN_RSA", "_RSA_AUTH_RANDOM");
		encKeyMap.put("KEY_SIGN_RSA", "_RSA_SIGN_RANDOM");
		encKeyMap.put("KEY_LOGIN_SM2", "_SM2_AUTH_RANDOM");
		encKeyMap.put("KEY_SIGN_SM2", "_SM2_SIGN_RANDOM");
		encKeyMap.put("KEY_LOGIN_RANDOM", "_RANDOM_PIN");
		plainKeyMap.put("KEY_USER_NAME_INFO", "_USER_NAME");
		plainKeyMap.put("KEY_USER_IDNUM_INFO", "_ID_CARD_NUM");
		encKeyMap.put("KEY_FINGER_IV", "_FINGER_IV");
		encKeyMap.put("KEY_FINGER_ENC_RESULT", "_FINGER_ENC_RESULT");
		encKeyMap.put("KEY_ACCESS_TOKEN", "_TOKEN");
		// KEY_USER_NAME_INFO in plainKeyMap and KEY_USER_NAME here both target "_USER_NAME"; the
		// encrypted loop runs second, so its write to that field comes after the plain one.
		encKeyMap.put("KEY_USER_NAME", "_USER_NAME");
		encKeyMap.put("KEY_SIGN_IMAGE", "_HANDWRITE_IMG");
		encKeyMap.put("KEY_USER_MOBILE", "_USER_PHONE");

		encKeyMap.put("CERT_OFFLINE_LOGIN_RSA", "_RSA_OFFLINE_AUTH_CERT");
		encKeyMap.put("CERT_OFFLINE_SIGN_RSA", "_RSA_OFFLINE_SIGN_CERT");
		encKeyMap.put("CERT_OFFLINE_LOGIN_SM2", "_SM2_OFFLINE_AUTH_CERT");
		encKeyMap.put("CERT_OFFLINE_SIGN_SM2", "_SM2_OFFLINE_SIGN_CERT");
		encKeyMap.put("RSA_LOGIN_CERT", "_RSA_AUTH_CERT");
		encKeyMap.put("RSA_SIGN_CERT", "_RSA_SIGN_CERT");
		encKeyMap.put("SM2_LOGIN_CERT", "_SM2_AUTH_CERT");
		encKeyMap.put("SM2_SIGN_CERT", "_SM2_SIGN_CERT");

		try {
			// The seed is copied unchanged and the policy is decrypted first; both run before the
			// user-list check, so they happen even when there are no users.
			setInfo(context, ShareStoreUtil.SEED_RANDOM, getOldInfo(context, "KEY_SEED_RANDOM"));
			setInfo(context, ShareStoreUtil.APP_POLICY, CalculateUtil.signetDecrypt(context, getOldInfo(context, "APP_POLICY")));

			String userlistStr = CalculateUtil.signetDecrypt(context, getOldInfo(context, "KEY_USER_LIST"));
			// A null or empty decrypted list ends the migration here, after the seed and policy
			// are already copied.
			if (StringUtil.isEmpty(userlistStr))
				return;
			// Drops any text before the first "{". Example: "x{a}&&{b}" becomes "{a}&&{b}", which
			// is split into "{a}" and "{b}". Without a "{", indexOf returns -1, substring throws,
			// and the catch below ends the migration.
			String tempStr = userlistStr.substring(userlistStr.indexOf("{"), userlistStr.length());
			String[] mspLs;
			if (tempStr.contains("&&")) {
				//多个用户的JSON以"&&"分隔
				mspLs = tempStr.split("&&");
			} else {
				mspLs = new String[]{tempStr};
			}
			// The set keeps each MsspID once, so per-user copying runs once per ID. insertMsspID
			// is still called for every parsed entry, including duplicates.
			Set<String> msspIDSet = new HashSet<String>();
			for (int i = 0; i < mspLs.length; i++) {
				ParamUserRef paramUserRef = JsonUtil.json2Object(mspLs[i], ParamUserRef.class);
				CoreDataBaseDao.getDaoInstance(context).insertMsspID(paramUserRef.getMsspID());
				msspIDSet.add(paramUserRef.getMsspID());
			}
			//更新未加密数据 旧key为 key前缀 + MSSPID
			for (Iterator<String> it = msspIDSet.iterator(); it.hasNext(); ) {
				String MsspID = it.next();
				Iterator<String> keyIterator = plainKeyMap.keySet().iterator();
				while (keyIterator.hasNext()) {
					String key = keyIterator.next();
					// The old key is the prefix followed by the ID. For example,
					// "KEY_USER_NAME_INFO" with ID "abc" reads "KEY_USER_NAME_INFOabc" and stores
					// it in field "_USER_NAME" for "abc". A missing old key gives "".
					CoreDataBaseDao.getDaoInstance(context).updateInfo(MsspID, plainKeyMap.get(key), getOldInfo(context, key + MsspID));
				}
			}
			//更新加密数据 旧key为 key前缀 + MSSPID，解密后保存
			for (Iterator<String> it = msspIDSet.iterator(); it.hasNext(); ) {
				String MsspID = it.next();
				Iterator<String> keyIterator = encKeyMap.keySet().iterator();
				while (keyIterator.hasNext()) {
					String key = keyIterator.next();
					// Same key scheme as the plain loop, but each stored value is decrypted before
					// it is written.
					CoreDataBaseDao.getDaoInstance(context).updateInfo(MsspID, encKeyMap.get(key), CalculateUtil.signetDecrypt(context, getOldInfo(context, key + MsspID)));
				}
			}
		} catch (Exception e) {
			// Any exception stops the migration where it happened; preferences and database rows
			// already written stay as they are.
			e.printStackTrace();
		}
	}

}
