package com.talterel.mpression.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonElement;
import com.talterel.mpression.model.message.UserInfo;

/**
 * Wrapper to access the stored UserInfo via {@link SharedPreferences}
 *
 */
public class LoginInfoStore implements CredentialStore {

    private static final String TAG = LoginInfoStore.class.getSimpleName();
    private static final String SEPARATOR = "\t";

    private static LoginInfoStore instance = null;

    public static final String EMAIL_ID = "email_id";
    private static final String LOGIN_INFO_DBNAME = "login_info";
    private static final String USERINFO_JSON = "userinfo_json";

    private final SharedPreferences prefs;

    private LoginInfoStore(Context c) {
        // The private "login_info" file holds both the user info JSON and every credential entry.
        prefs = c.getSharedPreferences(LOGIN_INFO_DBNAME, Context.MODE_PRIVATE);
    }

    /**
     * Created once, with the first context passed in; later calls return it and ignore their
     * context.
     */
    public static LoginInfoStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new LoginInfoStore(ctx);
        }
        return instance;
    }

    /**
     * Returns the stored user info.
     *
     * @return user info
     */
    public UserInfo getUserInfo() {
        // Returns null when nothing is stored or the stored text fails to parse.
        UserInfo uif = null;
        String json = prefs.getString(USERINFO_JSON, null);
        if (json != null) {
            try {
                JsonParser parser = new JsonParser();
                uif = UserInfo.fromJson(parser.parse(json));
            } catch (JsonSyntaxException e) {
            } catch (Exception e) {
            }
        }
        return uif;
    }

    /**
     * Stores the user info.
     *
     * @param uif
     *            user info
     */
    public void saveUserInfo(UserInfo uif) {
        // uif must not be null; its JSON text replaces any earlier entry.
        Editor editor = prefs.edit();
        JsonElement json = uif.toJson();
        editor.putString(USERINFO_JSON, json.toString());
        editor.commit();
    }

    @Override
    public boolean load(String userId, Credential credential) {
        // Reads the entry under userId, written by store as three tab-separated fields, back into
        // credential in the same order. Returns false and leaves credential untouched when no
        // entry exists.
        boolean rv = false;
        String saved = prefs.getString(userId, null);
        if (saved != null) {
            String[] parts = saved.split(SEPARATOR);
            assert parts.length == 3;
            credential.setAccessToken(parts[0]);
            credential.setRefreshToken(parts[1]);
            credential.setExpirationTimeMilliseconds(Long.parseLong(parts[2]));
            rv = true;
        }
        return rv;
    }

    /**
     * Also deletes the saved user info, since it shares this file with the credentials.
     */
    public void clearAll() {
        Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public void store(String userId, Credential credential) {
        String accessToken = credential.getAccessToken();
        String refreshToken = credential.getRefreshToken();
        Long expiryms = credential.getExpirationTimeMilliseconds();

        // Example: "p", "q" and 3600000 are stored as "p\tq\t3600000". A tab inside either token
        // would split into extra fields on read. The expiration time must not be null.
        String toSave = accessToken + SEPARATOR + refreshToken + SEPARATOR + expiryms.toString();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(userId, toSave);
        editor.apply();
        editor.commit();
        prefs.getString(userId, null);
    }

    @Override
    public void delete(String userId, Credential credential) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(userId);
        editor.commit();
    }

}
