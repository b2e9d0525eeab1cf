/*
 * Stand-in for two servers that can't be had here (see StandInServer):
 * - the CA signing server that the CA component (cn.org.bjca.sdk.core) talks to: the seven paths
 *   of cn.org.bjca.sdk.core.inner.model.AppConfig under /ca/ on the same HTTP server. Requests are
 *   POST {"jsonMap": "<json>"} (or GET with a query) with the component's headers (clientId,
 *   userId, deviceId, timeStamp, sign); replies are {status, message, data}, status "0" for
 *   success. It sends an SMS code to a doctor's phone, issues a certificate (an RSA key pair made
 *   here, java.security) once that code and a PIN come back, keeps the PIN's check value (the
 *   SHA-256 hex the component sends), lists the certificate's details, checks the PIN, and signs
 *   the listed data with the certificate's private key, refusing a wrong PIN.
 * - the app server's endpoints of the CA and face jobs: getUserPhone (the phone a certificate is
 *   downloaded for), caSignPres (/v1/autograph), which puts a prescription on the CA's list of data
 *   to sign, getUserFaceToken and verifyface.
 * The data live in the Store ("ca" and the users' profiles), so StandInServer.reset() drops them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class CaEndpoints {
    /** The system property that the CA component reads for its server address (EnvCheck). */
    public static final String CA_URL_PROPERTY = "bjca.server.url";
    public static final String CA_PATH = "/ca/";

    public static final String OK = "0";
    public static final String BAD_SIGN = "1002";
    public static final String CLIENT_UNKNOWN = "002x001";
    public static final String PHONE_UNKNOWN = "002x002";
    public static final String CODE_WRONG = "002x003";
    public static final String PIN_FORMAT = "002x004";
    public static final String PIN_WRONG = "002x010";
    /** The three statuses after which the app downloads the certificate again. */
    public static final String CERT_EXPIRED = "002x039";
    public static final String CERT_MISSING = "004x001";
    public static final String CERT_OTHER_DEVICE = "004x007";
    public static final String DATA_MISSING = "003x001";
    public static final String DATA_NOT_YOURS = "003x002";
    public static final String NO_PATH = "404";

    public static final String MSG_OK = "操作成功";
    public static final String MSG_PIN_WRONG = "签名密码错误";
    public static final String MSG_CODE_WRONG = "短信验证码错误或已失效";
    public static final String MSG_CERT_MISSING = "证书不存在，请重新下载证书";

    /** verifyface results (data.result): 0 passed; the others as the failure page reads them. */
    public static final int FACE_OK = 0;
    public static final int FACE_IMAGE_BAD = 222350;
    public static final int FACE_ID_MISMATCH = 223120;

    private static final String SIGN_KEY = "<SIGN_KEY>";
    private static final Pattern SHA256_HEX = Pattern.compile("[0-9a-f]{64}");
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static volatile String baseUrl;

    private CaEndpoints() {
    }

    /** The app server's endpoints of the CA and face jobs. */
    static void register(Map<String, Endpoint> table) {
        table.put("getUserPhone", CaEndpoints::getUserPhone);
        table.put("caSignPres", CaEndpoints::caSignPres);
        table.put("getUserFaceToken", CaEndpoints::getUserFaceToken);
        table.put("verifyface", CaEndpoints::verifyface);
    }

    /** Adds the CA server's paths to the HTTP server and points the CA component's setting at them. */
    static void serveCa(HttpServer server, String serverBaseUrl) {
        baseUrl = serverBaseUrl;
        server.createContext(CA_PATH, CaEndpoints::serveCaRequest);
        System.setProperty(CA_URL_PROPERTY, serverBaseUrl + CA_PATH);
    }

    // ---- for the tests

    /** The last CA SMS code sent to the phone and not used up yet, or null. */
    public static String lastSmsCode(String phone) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonElement code = ca(s).getAsJsonObject("sms").get(phone);
            return code == null ? null : code.getAsString();
        }
    }

    /** Asks the doctor of the phone for a face check before consultations, with this ID card number on record. */
    public static void requireFaceCheck(String phone, String cardId) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject user = s.userByPhone(phone);
            if (user == null) {
                throw new IllegalArgumentException("no account with phone " + phone);
            }
            Store.profile(user).addProperty("is_check_face", 1);
            Store.profile(user).addProperty("card_id", cardId);
        }
    }

    /**
     * Puts a prescription on the app server's list ("prescriptions", by its pres_id), as the
     * prescription screens leave it for signing.
     */
    public static void putPrescription(JsonObject prescription) {
        Store s = StandInServer.store();
        synchronized (s) {
            s.object("prescriptions").add(Store.str(prescription, "pres_id"), prescription);
        }
    }

    /**
     * Whether the data of uniqueId were signed by the CA and the signature verifies with the public
     * key of the certificate that signed them: what the app server checks before it takes a
     * signed prescription.
     */
    public static boolean isSigned(String uniqueId) {
        Store s = StandInServer.store();
        synchronized (s) {
            JsonObject item = signData(s).getAsJsonObject(uniqueId == null ? "" : uniqueId);
            if (item == null || Store.str(item, "signature").isEmpty()) {
                return false;
            }
            try {
                PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.getDecoder().decode(Store.str(item, "public_key"))));
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(key);
                verifier.update(Store.str(item, "content").getBytes(StandardCharsets.UTF_8));
                return verifier.verify(Base64.getDecoder().decode(Store.str(item, "signature")));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return false;
            }
        }
    }

    // ---- the CA server

    private static void serveCaRequest(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(CA_PATH.length());
            JsonObject params;
            if ("GET".equals(exchange.getRequestMethod())) {
                params = query(exchange.getRequestURI().getRawQuery());
            } else {
                params = jsonMap(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            Headers headers = exchange.getRequestHeaders();
            JsonObject reply;
            Store s = StandInServer.store();
            synchronized (s) {
                reply = answerCa(s, path, params, headers);
            }
            System.out.println("standin ca: " + path + " -> " + Store.str(reply, "status") + " " + Store.str(reply, "message"));
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    /** A refusal of the CA server: its status and message. */
    private static final class Refusal extends RuntimeException {
        final String status;

        Refusal(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static JsonObject answerCa(Store s, String path, JsonObject params, Headers headers) {
        try {
            checkRequest(s, headers);
            JsonElement data;
            switch (path) {
                case "v3/user/sendSmsCode":
                    data = sendSmsCode(s, params);
                    break;
                case "v3/cert/downInfo":
                    data = downInfo(s);
                    break;
                case "v3/cert/activate":
                    data = activate(s, params, headers);
                    break;
                case "v3/cert/detail":
                    data = certDetail(s, params, headers);
                    break;
                case "v3/user/firmInfo":
                    data = firmInfo(s, headers);
                    break;
                case "v3/sign/signDataOrderStamp":
                    data = signDataOrderStamp(s, params, headers);
                    break;
                case "v3/pin/verify":
                    data = pinVerify(s, params, headers);
                    break;
                default:
                    throw new Refusal(NO_PATH, "模拟CA服务：暂不支持接口 " + path);
            }
            return caReply(OK, MSG_OK, data);
        } catch (Refusal r) {
            return caReply(r.status, r.getMessage(), null);
        }
    }

    /** The component signs each request with its time and the key it shares with the server, and names its app. */
    private static void checkRequest(Store s, Headers headers) {
        String timeStamp = header(headers, "timeStamp");
        if (timeStamp.isEmpty() || !md5("timeStamp=" + timeStamp + SIGN_KEY).equals(header(headers, "sign"))) {
            throw new Refusal(BAD_SIGN, "请求签名校验失败");
        }
        String clientId = header(headers, "clientId");
        boolean known = false;
        for (JsonElement c : array(ca(s), "clients")) {
            known |= c.getAsString().equals(clientId);
        }
        if (!known) {
            throw new Refusal(CLIENT_UNKNOWN, "应用标识未在证书服务登记");
        }
    }

    /** {phoneNum, type}: a 6-digit code to a doctor of the app; data {userId, bjcaUserId, szyxUserId}. */
    private static JsonElement sendSmsCode(Store s, JsonObject params) {
        String phone = Store.str(params, "phoneNum");
        JsonObject doctor = s.userByPhone(phone);
        if (doctor == null) {
            throw new Refusal(PHONE_UNKNOWN, "该手机号未在本应用登记");
        }
        JsonObject user = caUserByPhone(s, phone);
        if (user == null) {
            int n = users(s).size() + 1;
            user = new JsonObject();
            user.addProperty("userId", "ca" + (10000 + n));
            user.addProperty("openId", new BigInteger(128, RANDOM).toString(16));
            user.addProperty("dnqzUserId", "dq" + (10000 + n));
            user.addProperty("phone", phone);
            users(s).add(Store.str(user, "userId"), user);
        }
        ca(s).getAsJsonObject("sms").addProperty(phone, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
        JsonObject data = new JsonObject();
        data.addProperty("userId", Store.str(user, "userId"));
        data.addProperty("bjcaUserId", Store.str(user, "openId"));
        data.addProperty("szyxUserId", Store.str(user, "dnqzUserId"));
        return data;
    }

    /** The agreements the doctor accepts with a certificate; data {list: [{agreementName, agreementUrl}]}. */
    private static JsonElement downInfo(Store s) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(ca(s), "agreements")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("agreementName", Store.str(a, "agreementName"));
            item.addProperty("agreementUrl", baseUrl + "/h5/" + Store.str(a, "page"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /**
     * {pin, userId, verifyCode[, clientId]}: with the code sent to the user's phone, sets the PIN and
     * issues a certificate to this device (a new key pair), or keeps the valid certificate when the
     * PIN is reset; data {stampPic}.
     */
    private static JsonElement activate(Store s, JsonObject params, Headers headers) {
        JsonObject user = users(s).getAsJsonObject(Store.str(params, "userId"));
        if (user == null) {
            throw new Refusal(PHONE_UNKNOWN, "用户不存在，请重新获取验证码");
        }
        String phone = Store.str(user, "phone");
        String code = Store.str(params, "verifyCode");
        JsonObject sms = ca(s).getAsJsonObject("sms");
        if (code.isEmpty() || !code.equals(Store.str(sms, phone))) {
            throw new Refusal(CODE_WRONG, MSG_CODE_WRONG);
        }
        String pin = Store.str(params, "pin");
        if (!SHA256_HEX.matcher(pin).matches()) {
            throw new Refusal(PIN_FORMAT, "签名密码格式错误");
        }
        sms.remove(phone);
        user.addProperty("pin", pin);
        JsonObject cert = user.getAsJsonObject("cert");
        long now = System.currentTimeMillis();
        if (cert == null || cert.get("expires").getAsLong() - now < 30 * DAY_MS) {
            user.add("cert", issueCert(s, user, now));
        }
        user.getAsJsonObject("cert").addProperty("deviceId", header(headers, "deviceId"));
        JsonObject data = new JsonObject();
        data.addProperty("stampPic", seal());
        return data;
    }

    /** {userId, clientId[, firmId]}: the details of the user's certificate (CertBean's fields). */
    private static JsonElement certDetail(Store s, JsonObject params, Headers headers) {
        JsonObject user = users(s).getAsJsonObject(Store.str(params, "userId"));
        JsonObject cert = validCert(user, headers);
        JsonObject data = new JsonObject();
        for (String key : new String[]{"name", "sex", "idTypeDes", "unit", "caOrgName", "certSn"}) {
            data.addProperty(key, Store.str(cert, key));
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        data.addProperty("startTime", day.format(new Date(cert.get("issued").getAsLong())));
        data.addProperty("endTime", day.format(new Date(cert.get("expires").getAsLong())));
        data.addProperty("caSealBase64", seal());
        return data;
    }

    /** The user of the request (userId header): data {phone, enableCertUpdate}. */
    private static JsonElement firmInfo(Store s, Headers headers) {
        JsonObject user = users(s).getAsJsonObject(header(headers, "userId"));
        JsonObject cert = validCert(user, headers);
        JsonObject data = new JsonObject();
        data.addProperty("phone", Store.str(user, "phone"));
        data.addProperty("enableCertUpdate", cert.get("expires").getAsLong() - System.currentTimeMillis() < 30 * DAY_MS);
        return data;
    }

    /**
     * {clientId, orderFirmId, signDataIdList, userId, pin}: with the right PIN, signs the content of
     * each listed id (put on the list by the app server for this user) with the certificate's
     * private key; data {signedList: [{uniqueId, signature}]}.
     */
    private static JsonElement signDataOrderStamp(Store s, JsonObject params, Headers headers) {
        JsonObject user = users(s).getAsJsonObject(Store.str(params, "userId"));
        JsonObject cert = validCert(user, headers);
        checkPin(user, Store.str(params, "pin"));
        JsonElement ids = params.get("signDataIdList");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new Refusal(DATA_MISSING, "没有要签署的数据");
        }
        JsonObject list = signData(s);
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject item = list.getAsJsonObject(id.getAsString());
            if (item == null) {
                throw new Refusal(DATA_MISSING, "签名数据不存在：" + id.getAsString());
            }
            if (!Store.str(user, "openId").equals(Store.str(item, "openId"))) {
                throw new Refusal(DATA_NOT_YOURS, "签名数据不属于当前用户");
            }
        }
        JsonArray signed = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject item = list.getAsJsonObject(id.getAsString());
            item.addProperty("signature", sign(cert, Store.str(item, "content")));
            item.addProperty("public_key", Store.str(cert, "public_key"));
            item.addProperty("certSn", Store.str(cert, "certSn"));
            item.addProperty("signed", now);
            JsonObject one = new JsonObject();
            one.addProperty("uniqueId", id.getAsString());
            one.addProperty("signature", Store.str(item, "signature"));
            signed.add(one);
        }
        JsonObject data = new JsonObject();
        data.add("signedList", signed);
        return data;
    }

    /** {pin} of the user of the request (userId header). */
    private static JsonElement pinVerify(Store s, JsonObject params, Headers headers) {
        JsonObject user = users(s).getAsJsonObject(header(headers, "userId"));
        validCert(user, headers);
        checkPin(user, Store.str(params, "pin"));
        return null;
    }

    /** The user's certificate when it exists, is in date and was downloaded to this device. */
    private static JsonObject validCert(JsonObject user, Headers headers) {
        JsonObject cert = user == null ? null : user.getAsJsonObject("cert");
        if (cert == null) {
            throw new Refusal(CERT_MISSING, MSG_CERT_MISSING);
        }
        if (cert.get("expires").getAsLong() <= System.currentTimeMillis()) {
            throw new Refusal(CERT_EXPIRED, "证书已过期，请重新下载证书");
        }
        String deviceId = header(headers, "deviceId");
        if (!deviceId.equals(Store.str(cert, "deviceId"))) {
            throw new Refusal(CERT_OTHER_DEVICE, "证书已在其他设备下载，请重新下载证书");
        }
        return cert;
    }

    private static void checkPin(JsonObject user, String pin) {
        if (pin.isEmpty() || !pin.equals(Store.str(user, "pin"))) {
            throw new Refusal(PIN_WRONG, MSG_PIN_WRONG);
        }
    }

    /** A certificate for the doctor of the user's phone: identity from the app's profile, a new RSA key pair. */
    private static JsonObject issueCert(Store s, JsonObject user, long now) {
        JsonObject profile = Store.profile(s.userByPhone(Store.str(user, "phone")));
        String cardId = Store.str(profile, "card_id");
        KeyPair keys;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, RANDOM);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        JsonObject cert = new JsonObject();
        cert.addProperty("certSn", new BigInteger(64, RANDOM).toString(16).toUpperCase(Locale.ROOT));
        cert.addProperty("name", Store.str(profile, "name"));
        cert.addProperty("sex", sexOf(cardId));
        cert.addProperty("idTypeDes", "居民身份证");
        cert.addProperty("unit", Store.str(profile, "hospital_name"));
        cert.addProperty("caOrgName", Store.str(ca(s), "org_name"));
        cert.addProperty("issued", now);
        cert.addProperty("expires", now + ca(s).get("cert_valid_days").getAsLong() * DAY_MS);
        cert.addProperty("public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        cert.addProperty("private_key", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        return cert;
    }

    /** The sex an 18-digit ID card number gives (17th digit odd: male), or "" without one. */
    private static String sexOf(String cardId) {
        if (cardId.length() != 18 || !Character.isDigit(cardId.charAt(16))) {
            return "";
        }
        return (cardId.charAt(16) - '0') % 2 == 1 ? "男" : "女";
    }

    private static String sign(JsonObject cert, String content) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(Store.str(cert, "private_key"))));
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key);
            signer.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The CA's seal: a red ring round a star, as a base64 PNG ("" where no image can be drawn). */
    private static String seal() {
        try {
            int size = 160;
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0xD0, 0x10, 0x10));
            g.setStroke(new BasicStroke(8));
            g.drawOval(8, 8, size - 16, size - 16);
            Polygon star = new Polygon();
            for (int i = 0; i < 10; i++) {
                double r = i % 2 == 0 ? 40 : 16;
                double a = Math.PI / 2 + i * Math.PI / 5;
                star.addPoint((int) (size / 2 + r * Math.cos(a)), (int) (size / 2 - r * Math.sin(a)));
            }
            g.fillPolygon(star);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException | RuntimeException | Error e) {
            return "";
        }
    }

    // ---- the app server's endpoints

    /** SP.fetchUserPhone (PermissionRequester, before a certificate download): data {phone} of the user. */
    static JsonElement getUserPhone(Endpoint.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("phone", Store.phone(call.requireUser()));
        return data;
    }

    /**
     * PresSignFragment: openId (the doctor's CA user) and presId. Puts the prescription on the CA's
     * list of data to sign for that user and returns its uniqueId (the same one until it is signed).
     */
    static JsonElement caSignPres(Endpoint.Call call) {
        JsonObject doctor = call.requireUser();
        String openId = call.param("openId");
        String presId = call.param("presId");
        if (presId.isEmpty()) {
            throw Endpoint.fail("处方不存在");
        }
        JsonObject caUser = caUserByOpenId(call.store, openId);
        if (caUser == null || !Store.str(caUser, "phone").equals(Store.phone(doctor))) {
            throw Endpoint.fail("请先下载本人的CA证书");
        }
        JsonObject list = signData(call.store);
        String uniqueId = null;
        for (Map.Entry<String, JsonElement> e : list.entrySet()) {
            JsonObject item = e.getValue().getAsJsonObject();
            if (presId.equals(Store.str(item, "presId")) && openId.equals(Store.str(item, "openId"))
                    && Store.str(item, "signature").isEmpty()) {
                uniqueId = e.getKey();
            }
        }
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString().replace("-", "");
            JsonObject item = new JsonObject();
            item.addProperty("openId", openId);
            item.addProperty("presId", presId);
            item.addProperty("uid", Store.str(doctor, "uid"));
            item.addProperty("content", prescriptionContent(call.store, presId, doctor));
            item.addProperty("created", System.currentTimeMillis());
            list.add(uniqueId, item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("uniqueId", uniqueId);
        return data;
    }

    /**
     * The text the doctor signs: the prescription as the server keeps it ("prescriptions", by pres_id,
     * when that list exists), with the doctor and the prescription id.
     */
    private static String prescriptionContent(Store store, String presId, JsonObject doctor) {
        JsonElement prescriptions = store.get("prescriptions");
        JsonElement pres = null;
        if (prescriptions != null && prescriptions.isJsonObject()) {
            pres = prescriptions.getAsJsonObject().get(presId);
            if (pres == null) {
                throw Endpoint.fail("处方不存在");
            }
        }
        JsonObject content = new JsonObject();
        content.addProperty("pres_id", presId);
        content.addProperty("doctor_id", Store.str(Store.profile(doctor), "doctor_id"));
        content.addProperty("doctor_name", Store.str(Store.profile(doctor), "name"));
        if (pres != null) {
            content.add("prescription", pres.deepCopy());
        }
        return content.toString();
    }

    /** BaseActivity.fetchFaceToken: a verify token for the face SDK; data {bd_token}. */
    static JsonElement getUserFaceToken(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        String token = new BigInteger(128, RANDOM).toString(16);
        call.store.object("face_tokens").addProperty(token, Store.str(user, "uid"));
        JsonObject data = new JsonObject();
        data.addProperty("bd_token", token);
        return data;
    }

    /**
     * BaseActivity.verifyFace: the image the liveness check took (data, BASE64) with the name and ID
     * card number given. It passes (data.result 0) when the image is a picture and the name and
     * number are the doctor's on record; a pass is recorded in the profile (face_verified_at).
     */
    static JsonElement verifyface(Endpoint.Call call) {
        JsonObject user = call.requireUser();
        JsonObject profile = Store.profile(user);
        int result;
        if (!isPicture(call.param("data")) || call.param("skey").isEmpty() || call.param("x_device_id").isEmpty()) {
            result = FACE_IMAGE_BAD;
        } else if (!call.param("name").equals(Store.str(profile, "name"))
                || Store.str(profile, "card_id").isEmpty()
                || !call.param("id_card_number").equalsIgnoreCase(Store.str(profile, "card_id"))) {
            result = FACE_ID_MISMATCH;
        } else {
            result = FACE_OK;
            profile.addProperty("face_verified_at", System.currentTimeMillis() / 1000);
        }
        JsonObject data = new JsonObject();
        data.addProperty("result", result);
        return data;
    }

    private static boolean isPicture(String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return false;
        }
        boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        boolean png = bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        return jpeg || png;
    }

    // ---- data

    private static JsonObject ca(Store s) {
        JsonObject ca = s.object("ca");
        for (String key : new String[]{"users", "sms", "sign_data"}) {
            if (!ca.has(key) || !ca.get(key).isJsonObject()) {
                ca.add(key, new JsonObject());
            }
        }
        return ca;
    }

    private static JsonObject users(Store s) {
        return ca(s).getAsJsonObject("users");
    }

    private static JsonObject signData(Store s) {
        return ca(s).getAsJsonObject("sign_data");
    }

    private static JsonObject caUserByPhone(Store s, String phone) {
        for (Map.Entry<String, JsonElement> e : users(s).entrySet()) {
            if (phone.equals(Store.str(e.getValue().getAsJsonObject(), "phone"))) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject caUserByOpenId(Store s, String openId) {
        for (Map.Entry<String, JsonElement> e : users(s).entrySet()) {
            if (!openId.isEmpty() && openId.equals(Store.str(e.getValue().getAsJsonObject(), "openId"))) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ---- HTTP

    private static JsonObject caReply(String status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static String header(Headers headers, String name) {
        String value = headers.getFirst(name);
        return value == null ? "" : value;
    }

    /** The parameters of a POST body {"jsonMap": "<json object>"}. */
    private static JsonObject jsonMap(String body) {
        try {
            JsonElement outer = JsonParser.parseString(body);
            if (outer.isJsonObject() && outer.getAsJsonObject().has("jsonMap")) {
                JsonElement inner = JsonParser.parseString(outer.getAsJsonObject().get("jsonMap").getAsString());
                if (inner.isJsonObject()) {
                    return inner.getAsJsonObject();
                }
            }
        } catch (RuntimeException ignored) {
        }
        return new JsonObject();
    }

    private static JsonObject query(String rawQuery) {
        JsonObject params = new JsonObject();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.addProperty(key, value);
        }
        return params;
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
