/*
 * Stores per-user records in the SQLite table userinfos, one row per _MSSP_ID, behind a
 * process-wide singleton. Every access pairs getWritableDatabase with closeDatabase, which share a
 * reference counter: the handle opens on the first outstanding use and closes when the last one
 * ends. Because of this, nested calls such as getInfo inside getUserList keep the outer cursor's
 * database open. Key sets built at construction decide which columns getInfo may read and which
 * values are encrypted on write and decrypted on read. insertMsspID creates the row that
 * updateInfo then fills.
 */
package cn.org.bjca.signet.component.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.exceptions.SignetApiException;
import cn.org.bjca.signet.component.core.utils.CalculateUtil;
import cn.org.bjca.signet.component.core.utils.JsonUtil;
import cn.org.bjca.signet.component.core.utils.ShareStoreUtil;
import cn.org.bjca.signet.component.core.utils.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库管理类
 */
public class CoreDataBaseDao {

    private CoreDatabaseHelper databaseHelper;
    /**
     * Created once by getDaoInstance; the Context from the first call is kept for every later
     * caller.
     */
    private static CoreDataBaseDao dataBaseDao;
    private Context context;

    private CoreDataBaseDao(Context context) {
        databaseHelper = CoreDatabaseHelper.getDatabaseHelper(context);
        this.context = context;
        initSets();
    }

    /**
     * Synchronized, so two threads racing on first use cannot create two instances with separate
     * counters and handles.
     */
    public static synchronized CoreDataBaseDao getDaoInstance(Context context) {
        if (dataBaseDao == null) {
            dataBaseDao = new CoreDataBaseDao(context);
        }
        return dataBaseDao;
    }


    /**
     * Shared handle, opened and closed only by the counter logic in getWritableDatabase and
     * closeDatabase; callers must not close it themselves.
     */
    private SQLiteDatabase database;

    /**
     * Number of getWritableDatabase calls not yet matched by closeDatabase.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private Set<String> allKeySet;
    private Set<String> encKeySet;
    private Set<String> allCertKeySet;

    private void initSets() {
        // Values under these keys pass through CalculateUtil.signetEncrypt in updateInfo and
        // CalculateUtil.signetDecrypt in getInfo; certificate keys are not listed, so certificates
        // are stored as given.
        if (encKeySet == null || encKeySet.size() == 0) {
            encKeySet = new HashSet<>();
            encKeySet.add("_RSA_SIGN_RANDOM");
            encKeySet.add("_RSA_AUTH_RANDOM");
            encKeySet.add("_SM2_SIGN_RANDOM");
            encKeySet.add("_SM2_AUTH_RANDOM");
            encKeySet.add("_RANDOM_PIN");
            encKeySet.add("_RSA_OFFLINE_SIGN_RANDOM");
            encKeySet.add("_RSA_OFFLINE_AUTH_RANDOM");
            encKeySet.add("_SM2_OFFLINE_SIGN_RANDOM");
            encKeySet.add("_SM2_OFFLINE_AUTH_RANDOM");

            encKeySet.add("_USER_NAME");
            encKeySet.add("_ID_CARD_NUM");
            encKeySet.add("_USER_PHONE");

        }

        if (allCertKeySet == null || allCertKeySet.size() == 0) {
            allCertKeySet = new HashSet<>();
            allCertKeySet.add("_RSA_SIGN_CERT");
            allCertKeySet.add("_RSA_AUTH_CERT");
            allCertKeySet.add("_SM2_SIGN_CERT");
            allCertKeySet.add("_SM2_AUTH_CERT");
        }

        // getInfo reads only the keys in this set and returns "" for any other key, so a new
        // column must be added here before it can be read.
        if (allKeySet == null || allKeySet.size() == 0) {
            allKeySet = new HashSet<>();
            allKeySet.add("_MSSP_ID");
            allKeySet.add("_TOKEN");
            allKeySet.add("_RSA_SIGN_RANDOM");
            allKeySet.add("_RSA_AUTH_RANDOM");
            allKeySet.add("_SM2_SIGN_RANDOM");
            allKeySet.add("_SM2_AUTH_RANDOM");
            allKeySet.add("_RSA_OFFLINE_SIGN_RANDOM");
            allKeySet.add("_RSA_OFFLINE_AUTH_RANDOM");
            allKeySet.add("_SM2_OFFLINE_SIGN_RANDOM");
            allKeySet.add("_SM2_OFFLINE_AUTH_RANDOM");
            allKeySet.add("_RANDOM_PIN");

            allKeySet.add("_RSA_SIGN_CERT");
            allKeySet.add("_RSA_AUTH_CERT");
            allKeySet.add("_SM2_SIGN_CERT");
            allKeySet.add("_SM2_AUTH_CERT");
            allKeySet.add("_RSA_OFFLINE_SIGN_CERT");
            allKeySet.add("_RSA_OFFLINE_AUTH_CERT");
            allKeySet.add("_SM2_OFFLINE_SIGN_CERT");
            allKeySet.add("_SM2_OFFLINE_AUTH_CERT");

            allKeySet.add("_HANDWRITE_IMG");
            allKeySet.add("_USER_NAME");
            allKeySet.add("_ID_CARD_NUM");
            allKeySet.add("_USER_PHONE");
            allKeySet.add("_FINGER_IV");
            allKeySet.add("_FINGER_ENC_RESULT");

            allKeySet.add("_PRIVACY_READ_STATUS");
        }
    }

    public synchronized void closeDatabase() {

        // The handle closes only when this call ends the last outstanding use; a call with no
        // matching open lowers the count without closing anything.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            database.close();
        }
    }


    //删除用户
    public synchronized void delete(String msspId) throws SignetApiException {
    	// An empty id deletes nothing and returns without touching the counter.
    	if (StringUtil.isEmpty(msspId)) {
			return;
		}
        try {
            String sql = "DELETE FROM userinfos WHERE _MSSP_ID=?";
            // Any exception is rethrown as SignetApiException carrying only its message, and
            // finally still releases the handle.
            getWritableDatabase().execSQL(sql, new Object[]{msspId});
        } catch (Exception e) {
            throw new SignetApiException(e.getMessage());
        } finally {
            closeDatabase();
        }
    }

    public String getInfo(String msspId, String key) throws SignetApiException {
        // An empty id or key, or a key outside allKeySet, returns "" without opening the database;
        // "" is also returned when no row matches.
        if (StringUtil.isEmpty(msspId) || StringUtil.isEmpty(key) || !allKeySet.contains(key)) {
            return "";
        }
        String ret = "";
        Cursor c = getWritableDatabase().query("userinfos", new String[]{key}, "_MSSP_ID =?", new String[]{msspId}, null, null, null);
        try {
            if (c.moveToFirst()) {
                int name = c.getColumnIndex(key);
                ret = c.getString(name);
                // Empty stored values are returned as they are, without decryption.
                if (encKeySet.contains(key) && !StringUtil.isEmpty(ret)) {
                    //证书类字段不加密
                    ret = CalculateUtil.signetDecrypt(context, ret);
                }
            }
        } catch (Exception e) {
            throw new SignetApiException(e.getMessage());
        } finally {
            c.close();
            closeDatabase();
        }

        return ret;
    }


    //获取到本地用户列表
    public HashMap<String, String> getUserList(Context context) throws SignetApiException {
        HashMap<String, String> userList = new HashMap<>();
        // Reads every stored id while the counter is held, so the nested getInfo calls below reuse
        // the open handle.
        Cursor c = getWritableDatabase().query("userinfos", new String[]{"_MSSP_ID"}, null, null, null, null, null);
        while (c.moveToNext()) {
            String userSspId = c.getString(c.getColumnIndex("_MSSP_ID"));
            // The policy is read again from the APP_POLICY entry in shared storage and parsed for
            // every row.
            String appPolicyJsonString = ShareStoreUtil.getInfo(context, "APP_POLICY");
            AppPolicy appPolicys = JsonUtil.json2Object(appPolicyJsonString, AppPolicy.class);
            List<CertPolicy> certPolicyList = appPolicys.getCertPolicys();
            Set<String> policySet = new LinkedHashSet<>();
            // Each certificate policy maps to one certificate column. An algorithm containing SM2
            // is checked first, then RSA; a sign type of AUTH, in any letter case, selects the
            // AUTH column and anything else the SIGN column. For example, algoPolicy "SM2" with
            // signType "auth" requires _SM2_AUTH_CERT, and a policy naming neither algorithm adds
            // nothing.
            for (CertPolicy policy : certPolicyList) {
                String algoPolicy = policy.getAlgoPolicy();
                if (algoPolicy.contains("SM2")) {
                    String signType = policy.getSignType();
                    if (signType.equalsIgnoreCase("AUTH")) {
                        policySet.add("_SM2_AUTH_CERT");
                    } else {
                        policySet.add("_SM2_SIGN_CERT");
                    }
                } else if (algoPolicy.contains("RSA")) {
                    String signType = policy.getSignType();
                    if (signType.equalsIgnoreCase("AUTH")) {
                        policySet.add("_RSA_AUTH_CERT");
                    } else {
                        policySet.add("_RSA_SIGN_CERT");
                    }
                }
            }

            // A user is listed only when every required certificate column is non-empty; if no
            // columns are required, every user passes.
            boolean isSuccess = true;

            for (String policy : policySet) {
                if (StringUtil.isEmpty(getInfo(userSspId, policy))) {
                    isSuccess = false;
                    break;
                }
            }

            if (isSuccess) {
                // Maps the id to the decrypted user name.
                userList.put(userSspId, getInfo(userSspId, "_USER_NAME"));
            }
        }

        c.close();
        closeDatabase();

        return userList;
    }


    public synchronized SQLiteDatabase getWritableDatabase() {

        // The first outstanding caller opens the handle, and later callers share it until
        // closeDatabase brings the count back to zero.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void insertMsspID(String msspId) throws SignetApiException {

        // An id whose row already has a token is left as it is; otherwise REPLACE writes a row
        // that contains only the id.
        if (StringUtil.isEmpty(msspId) || !StringUtil.isEmpty(getInfo(msspId, "_TOKEN"))) {
            return;
        }
        try {
            String sql = "REPLACE INTO userinfos ( _MSSP_ID) values(?)";
            getWritableDatabase().execSQL(sql, new Object[]{msspId});
        } catch (Exception e) {
            throw new SignetApiException(e.getMessage());
        } finally {
            closeDatabase();
        }

    }

    //用户本地公钥是否完全
    public boolean localHasRecord(String userId) {

        if (StringUtil.isEmpty(userId)) {
            return false;
        }

        // Stays false when the table has no rows.
        boolean isHaveRecord = false;
        Cursor c;
        c = getWritableDatabase().query("userinfos", new String[]{"_MSSP_ID"},
                null, null, null, null, null);
        while (c.moveToNext()) {
            isHaveRecord = true;
            String appPolicyJsonString = ShareStoreUtil.getInfo(context, "APP_POLICY");
            AppPolicy appPolicys = JsonUtil.json2Object(appPolicyJsonString, AppPolicy.class);
            List<CertPolicy> certPolicyList = appPolicys.getCertPolicys();
            Set<String> policySet = new LinkedHashSet<>();
            for (CertPolicy policy : certPolicyList) {
                String algoPolicy = policy.getAlgoPolicy();
                if (algoPolicy.contains("SM2")) {
                    String signType = policy.getSignType();
                    if (signType.equalsIgnoreCase("AUTH")) {
                        policySet.add("_SM2_AUTH_CERT");
                    } else {
                        policySet.add("_SM2_SIGN_CERT");
                    }
                } else if (algoPolicy.contains("RSA")) {
                    String signType = policy.getSignType();
                    if (signType.equalsIgnoreCase("AUTH")) {
                        policySet.add("_RSA_AUTH_CERT");
                    } else {
                        policySet.add("_RSA_SIGN_CERT");
                    }
                }
            }

            // The certificate check reads userId's own row through getInfo. A read error is
            // printed and leaves isHaveRecord true, so that certificate counts as present.
            for (String policy : policySet) {
                try {
                    if (StringUtil.isEmpty(getInfo(userId, policy))) {
                        isHaveRecord = false;
                        break;
                    }
                } catch (SignetApiException e) {
                    e.printStackTrace();
                }
            }

            // Stops at the first pass in which all required certificates were found.
            if (isHaveRecord) {
                break;
            }
        }
        c.close();
        closeDatabase();
        return isHaveRecord;
    }

    public synchronized void updateInfo(String msspId, String key, String value) throws SignetApiException {

        if (!StringUtil.isEmpty(msspId) && !StringUtil.isEmpty(key)) {
            allKeySet.contains(key);
        }
        try {
            // Values under encKeySet keys are encrypted before writing. Other keys, certificates
            // included, are stored as given, and an empty value is written unencrypted.
            if (encKeySet.contains(key) && !StringUtil.isEmpty(value)) {
                value = CalculateUtil.signetEncrypt(context, value);
            }
            String sql = "UPDATE userinfos SET " + key + " = ?  WHERE _MSSP_ID = ? ";
            Object[] bindArgs = {value, msspId};
            // UPDATE changes only an existing row, so insertMsspID must have created the row
            // first; otherwise nothing is written.
            getWritableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            throw new SignetApiException(e.getMessage());
        } finally {
            closeDatabase();
        }

    }

}
