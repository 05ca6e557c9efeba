/*
 * Reads a stored sign-in account from a private preferences file. A process-wide instance is
 * created lazily under a class-level lock. Reads take a per-instance lock. The account is found in
 * two steps: an index key names the account id, and an id-prefixed key holds its JSON.
 */
package auth.signin.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.util.text.TextHelper;
import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONException;

public class AccountStore {

    public static AccountStore instance;
    public static final Lock instanceLock;
    public final SharedPreferences prefs;
    public final Lock lock;

    public AccountStore(Context context) {
        lock = new ReentrantLock();
        prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static AccountStore getInstance(Context context)
    {
        Preconditions.checkNotNull((Object) context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // The application context is kept, not the caller's, so the shared instance does
                // not hold on to an activity.
                instance = new AccountStore(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    static {
        instanceLock = new ReentrantLock();
    }

    /**
     * Returns null when the key is absent; the lock serialises reads through this instance.
     */
    public final String getValue(String key)
    {
        lock.lock();
        try {
            return prefs.getString(key, null);
        } finally {
            lock.unlock();
        }
    }

    public GoogleSignInAccount getSignInAccount()
    {
        String value = getValue("defaultGoogleSignInAccount");
        // No stored default account, or an empty one, means no one is signed in.
        if (TextUtils.isEmpty(value))
        {
            return null;
        }

        // "googleSignInAccount:" is exactly 20 characters, so the capacity equals the length of
        // the full key built below.
        int capacity = TextHelper.lengthPlus(value, 20);
        String accountJson = getValue(new StringBuilder(capacity).append("googleSignInAccount").append(":").append(value).toString());

        if (accountJson != null) {
            try {
                // Malformed JSON is ignored and falls through to return null, the same as a
                // missing entry.
                return GoogleSignInAccount.zab(accountJson);
            } catch (JSONException ignored) {}
        }

        return null;
    }
}
