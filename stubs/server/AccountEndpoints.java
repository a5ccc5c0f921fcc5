// Stand-in for the app's HTTP server, which is not served: the account endpoints that util.UserApi calls.
package server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codes as the app reads them: 1 success; 2 a required value missing; 3 token unknown or no longer
 * valid (the app logs out), or a phone number of the wrong form (sendCode, confirmCode); 4 unknown
 * phone (login), wrong old password (changePassword), code not matching (confirmCode); 5 wrong
 * password or pattern; 7 no pattern set (login), phone not registered (codes); 8 phone already
 * registered; 9 unknown code type.
 */
final class AccountEndpoints {

    /** The phone rule of the app's login and register screens. */
    private static final Pattern PHONE = Pattern.compile("^((1[3-8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");

    private final Server server;
    private final Model model;
    private final SecureRandom random = new SecureRandom();

    AccountEndpoints(Server server) {
        this.server = server;
        this.model = server.model;
    }

    void register(Map<String, Server.Endpoint> endpoints) {
        endpoints.put("loginInUser", this::loginInUser);
        endpoints.put("sendCode", this::sendCode);
        endpoints.put("confirmCode", this::confirmCode);
        endpoints.put("setPassword", this::setPassword);
        endpoints.put("changePassword", this::changePassword);
        endpoints.put("getUserInfo", this::getUserInfo);
        endpoints.put("updateUserInfo", this::updateUserInfo);
        endpoints.put("uploadUserPicture", this::uploadUserPicture);
        endpoints.put("loginOutUser", this::loginOutUser);
        endpoints.put("compareFace", this::compareFace);
    }

    /** phoneno, password, type ("1" password, "2" the pattern's SHA-1 string), device. */
    private JSONObject loginInUser(Request request) throws JSONException {
        String phone = request.text("phoneno");
        String password = request.text("password");
        if (phone.isEmpty() || password.isEmpty()) {
            return Server.answer(2, "phoneno and password are required");
        }
        Model.User user = model.userByPhone(phone);
        if (user == null) {
            return Server.answer(4, "phone not registered");
        }
        String expected = user.password;
        if (request.text("type").equals("2")) {
            if (user.pattern.isEmpty()) {
                return Server.answer(7, "no pattern set");
            }
            expected = user.pattern;
        }
        if (!expected.equals(password)) {
            return Server.answer(5, "wrong password");
        }
        return signedIn(user, request.platform);
    }

    /**
     * phoneno, type (1 register, 2 SMS login, 3 forgotten password; none: 1 for a new phone, 2 for a
     * registered one); the code goes to stdout and lastCode, and the answer carries its type.
     */
    private JSONObject sendCode(Request request) throws JSONException {
        String phone = request.text("phoneno");
        String type = request.text("type");
        if (!PHONE.matcher(phone).matches()) {
            return Server.answer(3, "invalid phone number");
        }
        boolean registered = model.userByPhone(phone) != null;
        if (type.isEmpty()) {
            type = registered ? "2" : "1";
        }
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
            return Server.answer(9, "unsupported type");
        }
        if (type.equals("1") && registered) {
            return Server.answer(8, "phone already registered");
        }
        if (!type.equals("1") && !registered) {
            return Server.answer(7, "phone not registered");
        }
        String code = String.format("%04d", random.nextInt(10000));
        model.codes.put(phone + "/" + type, code);
        model.lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code + " (type " + type + ")");
        return Server.answer(1, "code sent").put("type", type);
    }

    /**
     * phoneno, password (optional), type, code, device. Type 1 creates the user on the request's
     * platform (without a password the user sets one later through setPassword, as the SMS screens
     * do), 3 with a password sets it (and ends the user's other sessions), 2 only signs in; each then
     * answers as a login.
     */
    private JSONObject confirmCode(Request request) throws JSONException {
        String phone = request.text("phoneno");
        String type = request.text("type");
        String password = request.text("password");
        if (!PHONE.matcher(phone).matches()) {
            return Server.answer(3, "invalid phone number");
        }
        String issued = model.codes.get(phone + "/" + type);
        if (issued == null || !issued.equals(request.text("code"))) {
            return Server.answer(4, "code does not match");
        }
        Model.User user = model.userByPhone(phone);
        if (type.equals("1")) {
            if (user != null) {
                return Server.answer(8, "phone already registered");
            }
            user = model.addUser(phone, password, request.platform.sysId);
        } else if (user == null) {
            return Server.answer(7, "phone not registered");
        } else if (type.equals("3") && !password.isEmpty()) {
            user.password = password;
            model.dropTokens(user);
        }
        model.codes.remove(phone + "/" + type);
        return signedIn(user, request.platform);
    }

    /** token, password, device, type ("2" sets the pattern, anything else the password). */
    private JSONObject setPassword(Request request) throws JSONException {
        String token = request.text("token");
        int code = model.tokenCode(token);
        if (code != 1) {
            return Server.answer(code, "not signed in");
        }
        String password = request.text("password");
        if (password.isEmpty()) {
            return Server.answer(2, "password is required");
        }
        Model.User user = model.sessions.get(token).user;
        if (request.text("type").equals("2")) {
            user.pattern = password;
        } else {
            user.password = password;
        }
        return Server.answer(1, "password set");
    }

    /** token, oldpassword, password, device; answers a new token (every old one is dropped) and userSyslist. */
    private JSONObject changePassword(Request request) throws JSONException {
        String token = request.text("token");
        int code = model.tokenCode(token);
        if (code != 1) {
            return Server.answer(code, "not signed in");
        }
        String oldPassword = request.text("oldpassword");
        String password = request.text("password");
        if (oldPassword.isEmpty() || password.isEmpty()) {
            return Server.answer(2, "oldpassword and password are required");
        }
        Model.Session session = model.sessions.get(token);
        if (!session.user.password.equals(oldPassword)) {
            return Server.answer(4, "wrong old password");
        }
        session.user.password = password;
        model.dropTokens(session.user);
        JSONObject answer = Server.answer(1, "password changed");
        answer.put("token", model.issueToken(session.user, session.sysId));
        answer.put("userSyslist", systemList(session.user));
        return answer;
    }

    /** token, device; answers userInf. */
    private JSONObject getUserInfo(Request request) throws JSONException {
        String token = request.text("token");
        int code = model.tokenCode(token);
        if (code != 1) {
            return Server.answer(code, "not signed in");
        }
        Model.User user = model.sessions.get(token).user;
        JSONObject info = new JSONObject();
        info.put("user_email", user.email);
        info.put("user_score", user.score);
        info.put("user_qq", user.qq);
        info.put("user_picture", user.picture.isEmpty() ? "" : server.url() + "files/" + user.picture);
        info.put("user_phone", user.phone);
        info.put("user_sex", user.sex);
        info.put("user_birthday", user.birthday);
        info.put("user_name", user.name);
        info.put("user_username", user.username);
        info.put("user_regtime", user.regtime);
        JSONObject answer = Server.answer(1, "ok");
        answer.put("userInf", info);
        return answer;
    }

    /** token, device, userInf{user_name, user_sex, user_email, user_birthday, user_qq}: the keys given are set. */
    private JSONObject updateUserInfo(Request request) throws JSONException {
        String token = request.text("token");
        int code = model.tokenCode(token);
        if (code != 1) {
            return Server.answer(code, "not signed in");
        }
        JSONObject info = request.body.optJSONObject("userInf");
        if (info == null) {
            return Server.answer(2, "userInf is required");
        }
        Model.User user = model.sessions.get(token).user;
        user.name = info.optString("user_name", user.name);
        user.sex = info.optString("user_sex", user.sex);
        user.email = info.optString("user_email", user.email);
        user.birthday = info.optString("user_birthday", user.birthday);
        user.qq = info.optString("user_qq", user.qq);
        return Server.answer(1, "user info saved");
    }

    /** Multipart: token, device and one file part; the file becomes user_picture, served under files/. */
    private JSONObject uploadUserPicture(Request request) throws JSONException {
        String token = request.text("token");
        int code = model.tokenCode(token);
        if (code != 1) {
            return Server.answer(code, "not signed in");
        }
        if (request.files.isEmpty()) {
            return Server.answer(2, "file is required");
        }
        Request.Part part = request.files.get(0);
        Model.User user = model.sessions.get(token).user;
        int dot = part.fileName.lastIndexOf('.');
        String name = "picture-" + user.id + "-" + (model.files.size() + 1) + (dot < 0 ? "" : part.fileName.substring(dot));
        model.files.put(name, new Model.StoredFile(part.contentType, part.bytes, null));
        user.picture = name;
        return Server.answer(1, "picture saved");
    }

    /** token: the token is no longer valid. */
    private JSONObject loginOutUser(Request request) throws JSONException {
        String token = request.text("token");
        int code = model.tokenCode(token);
        if (code != 1) {
            return Server.answer(code, "not signed in");
        }
        model.sessions.remove(token);
        return Server.answer(1, "signed out");
    }

    /**
     * token; the request carries no picture of a face, so there is nothing to compare with the one
     * on record: 2 (not the same person confirmed) for a signed-in user.
     */
    private JSONObject compareFace(Request request) throws JSONException {
        if (request.session == null) {
            return Server.notSignedIn(request);
        }
        return Server.answer(2, "no face picture to compare");
    }

    /**
     * userSyslist, targetSysId and a new token. The target is the request's platform when the user
     * belongs to it, else the user's first platform; the token stands for that platform.
     */
    private JSONObject signedIn(Model.User user, Model.Platform platform) throws JSONException {
        String sysId = user.platforms.contains(platform.sysId) ? platform.sysId : user.platforms.get(0);
        JSONObject answer = Server.answer(1, "signed in");
        answer.put("userSyslist", systemList(user));
        answer.put("targetSysId", sysId);
        answer.put("token", model.issueToken(user, sysId));
        return answer;
    }

    /** The user's platforms as [{sysId, sysName, sysRootPath, sysPic}], sysRootPath reaching this server. */
    private JSONArray systemList(Model.User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Model.Platform platform : model.platforms.values()) {
            if (user.platforms.contains(platform.sysId)) {
                JSONObject item = new JSONObject();
                item.put("sysId", platform.sysId);
                item.put("sysName", platform.sysName);
                item.put("sysRootPath", server.hostAndPort() + (platform.path.isEmpty() ? "" : "/" + platform.path));
                item.put("sysPic", platform.sysPic);
                list.put(item);
            }
        }
        return list;
    }
}
