/*
 * Holds one account's identity and credential fields and copies them to and from a string map
 * under fixed keys. The question list travels as one string with "%;" after each entry. For a
 * sub-account with parentOpenId set, resolveAuthToken and resolveUserName consult the parent
 * registered in UnionAccountManager before using this object's own values.
 */
package com.vivo.sdkplugin.account;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public class AccountInfo {
    protected String openId;
    protected String parentOpenId; // 子账号的话，父账号的openId
    protected String uuid;
    protected String userId;
    protected String authToken;
    protected String secretKey;
    protected String userName; // 登录有效账号
    protected String password;
    protected String nickName;
    protected String phoneNum;
    protected String email;
    protected ArrayList<String> questions;
    protected String openToken;

    /**
     * Writes only non-empty values, and several keys differ from the field names: secretKey goes
     * under "sk", password under "pwd", phoneNum under "PhoneNum" and openToken under "opentoken".
     * fromMap reads the same keys, so a round trip restores every non-empty field.
     */
    protected void toMap(Map<String, String> map) {
        if (!TextUtils.isEmpty(openId)) {
            map.put("openId", openId);
        }
        if (!TextUtils.isEmpty(parentOpenId)) {
            map.put("parentOpenId", parentOpenId);
        }
        if (!TextUtils.isEmpty(uuid)) {
            map.put("uuid", uuid);
        }
        if (!TextUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }
        if (!TextUtils.isEmpty(authToken)) {
            map.put("authToken", authToken);
        }
        if (!TextUtils.isEmpty(secretKey)) {
            map.put("sk", secretKey);
        }
        if (!TextUtils.isEmpty(userName)) {
            map.put("userName", userName);
        }
        if (!TextUtils.isEmpty(password)) {
            map.put("pwd", password);
        }
        if (!TextUtils.isEmpty(nickName)) {
            map.put("nickName", nickName);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            map.put("PhoneNum", phoneNum);
        }
        if (!TextUtils.isEmpty(email)) {
            map.put("email", email);
        }
        // A missing, empty or all-empty question list yields null or an empty string, and neither
        // is written.
        String questionsStr = joinQuestions(questions);
        if (!TextUtils.isEmpty(questionsStr)) {
            map.put("questions", questionsStr);
        }
        if (!TextUtils.isEmpty(openToken)) {
            map.put("opentoken", openToken);
        }
    }

    /**
     * A null or empty map leaves the target untouched, and only non-empty values overwrite fields.
     * Keys absent from the map keep the target's current values, so the call behaves as a merge.
     */
    public static void fromMap(Map<String, String> map, AccountInfo accountInfo) {
        if (map == null || map.size() <= 0) {
            return;
        }

        String newParam = map.get("openId");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setOpenId(newParam);
        }

        newParam = map.get("parentOpenId");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setParentOpenId(newParam);
        }

        newParam = map.get("uuid");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setUuid(newParam);
        }

        newParam = map.get("userId");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setUserId(newParam);
        }

        newParam = map.get("authToken");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setAuthToken(newParam);
        }

        newParam = map.get("sk");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setSecretKey(newParam);
        }

        newParam = map.get("userName");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setUserName(newParam);
        }

        newParam = map.get("pwd");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setPassword(newParam);
        }

        newParam = map.get("nickName");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setNickName(newParam);
        }

        newParam = map.get("PhoneNum");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setPhoneNum(newParam);
        }

        newParam = map.get("email");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setEmail(newParam);
        }

        newParam = map.get("questions");
        if (!TextUtils.isEmpty(newParam)) {
            // The list is replaced only if at least one non-empty question survives the split, so
            // a value such as "%;%;" leaves the old list in place.
            ArrayList<String> questions = splitQuestions(newParam);
            if (questions != null && questions.size() > 0) {
                accountInfo.setQuestions(questions);
            }
        }

        newParam = map.get("opentoken");
        if (!TextUtils.isEmpty(newParam)) {
            accountInfo.setOpenToken(newParam);
        }
    }

    /**
     * Appends "%;" after each non-empty entry, so ["a", "", "b"] becomes "a%;b%;"; a null or empty
     * list gives null.
     */
    private static String joinQuestions(ArrayList<String> questions) {
        if (questions != null && questions.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String question : questions) {
                if (!TextUtils.isEmpty(question)) {
                    sb.append(question);
                    sb.append("%;");
                }
            }
            return sb.toString();
        }
        return null;
    }

    private static ArrayList<String> splitQuestions(String questions) {
        if (TextUtils.isEmpty(questions)) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        // "a%;b%;" splits into "a" and "b" because String.split drops trailing empty strings, and
        // any empty entry in between is skipped below; "%;" has no regex metacharacters, so it
        // matches literally.
        String[] questionArray = questions.split("%;");
        if (questionArray != null && questionArray.length > 0) {
            for (String question : questionArray) {
                if (!TextUtils.isEmpty(question)) {
                    result.add(question);
                }
            }
        }
        return result;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setParentOpenId(String parentOpenId) {
        this.parentOpenId = parentOpenId;
    }

    public String getParentOpenId() {
        return parentOpenId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * A sub-account uses the parent's token when the parent is registered and its token is
     * non-empty; otherwise it falls back to its own authToken.
     */
    public String resolveAuthToken() {
        if (!TextUtils.isEmpty(parentOpenId)) {
            AccountInfo parentAccount = UnionAccountManager.getInstance().getAccountByOpenId(parentOpenId);
            if (parentAccount != null) {
                String token = parentAccount.getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    return token;
                }
            }
        }
        return authToken;
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    /**
     * Unlike the other setters, an empty value is ignored, so this cannot clear a stored key.
     */
    public void setSecretKey(String secretKey) {
        if (TextUtils.isEmpty(secretKey)) {
            return;
        }
        this.secretKey = secretKey;
    }

    /**
     * Follows parentOpenId links upward and returns the userName of the first account whose parent
     * is absent or unregistered, even if that name is empty, without falling back to this
     * account's own name.
     */
    public String resolveUserName() {
        if (!TextUtils.isEmpty(parentOpenId)) {
            AccountInfo parentAccount = UnionAccountManager.getInstance().getAccountByOpenId(parentOpenId);
            if (parentAccount != null) {
                return parentAccount.resolveUserName();
            }
        }
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setQuestions(ArrayList<String> questions) {
        this.questions = questions;
    }
}
