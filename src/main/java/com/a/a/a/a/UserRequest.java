/*
 * Builds user account calls from factories that fix the action name, required parameters and
 * result parser; chained setters fill in the values. Every call goes under the prefix "user", so
 * login() with name and password set sends user/login and yields a request info pair.
 */
package com.a.a.a.a;

import java.util.EnumSet;

/**
 * All supported user requests.
 */
public final class UserRequest extends BaseRequest {
    private UserRequest(String action, EnumSet required, ResponseParser parser) {
        super(action, required, parser);
    }

    private UserRequest(String action, EnumSet required) {
        super(action, required);
    }

    @Override
    public String getTypeName() {
    	return "user";
    }

    public UserRequest setName(String name) {
        // The cast back holds because putParam always returns this.
        return (UserRequest) this.putParam(Param.name, name);
    }

    public UserRequest setPassword(String password) {
        return (UserRequest) this.putParam(Param.password, password);
    }

    public UserRequest setNewPassword(String newpassword) {
        return (UserRequest) this.putParam(Param.new_password, newpassword);
    }

    public UserRequest setSessionKey(String sessionKey) {
        return (UserRequest) this.putParam(Param.session_key, sessionKey);
    }

    public UserRequest setType(String type) {
        return (UserRequest) this.putParam(Param.type, type);
    }

    public UserRequest setCode(String code) {
        return (UserRequest) this.putParam(Param.code, code);
    }

    public UserRequest setAppName(String appName) {
        return (UserRequest) this.putParam(Param.app_name, appName);
    }

    public UserRequest setAppCred(String appCred) {
        return (UserRequest) this.putParam(Param.app_cred, appCred);
    }

    public static final UserRequest login() {
        // Login answers with two comma-separated values, parsed into a request info.
        return new UserRequest("login", EnumSet.of(Param.name, Param.password), ResponseParser.PAIR);
    }

    public static final UserRequest register() {
        // Without an explicit parser the reply is returned as a string.
        return new UserRequest("reg", EnumSet.of(Param.name, Param.password));
    }

    public static final UserRequest changePassword() {
        // All three params must be set; a value for any param not listed here is not sent.
        return new UserRequest("change_password", EnumSet.of(Param.session_key, Param.password,
                Param.new_password));
    }

    public static final UserRequest requestRecover() {
        return new UserRequest("request_recover", EnumSet.of(Param.name));
    }

    public static final UserRequest resetPassword() {
        return new UserRequest("reset_password", EnumSet.of(Param.name, Param.code, Param.password));
    }

    public static final UserRequest info() {
        return new UserRequest("info", EnumSet.of(Param.session_key));
    }

    public static final UserRequest getBindedPhone() {
        return new UserRequest("get_binded_phone", EnumSet.of(Param.name));
    }

    public static final UserRequest verifyName() {
        return new UserRequest("verify_name", EnumSet.of(Param.name));
    }

    public static final UserRequest verifySession() {
        return new UserRequest("verify_session", EnumSet.of(Param.name, Param.session_key));
    }

    public static final UserRequest appListAcc() {
        // Returns the comma-separated reply as a string array, or null when it is empty.
        return new UserRequest("app_list_acc", EnumSet.of(Param.type), ResponseParser.ARRAY);
    }

    public static final UserRequest appToken() {
        // Name and both app fields are required; the reply is parsed as a pair.
        return new UserRequest("app_token", EnumSet.of(Param.name, Param.app_name, Param.app_cred),
                ResponseParser.PAIR);
    }

    public static final UserRequest appLogin() {
        // Needs the app credentials plus the user's name and password, sent in Param declaration
        // order.
        return new UserRequest("app_login", EnumSet.of(Param.app_name, Param.app_cred, Param.name,
                Param.password), ResponseParser.PAIR);
    }
}
