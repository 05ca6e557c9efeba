/*
 * Checks that AccountStore reads back, with every field, an account saved through the Play
 * services Storage class, and that a saved entry which cannot be read as a full account yields
 * null.
 */
package auth.signin.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {

    @Test
    public void accountSavedByPlayServicesIsReadBackWholeAndABrokenEntryGivesNull() {
        Context app = RuntimeEnvironment.getApplication();
        AccountStore store = AccountStore.getInstance(app);
        // Nothing has been saved yet, so the store starts empty.
        assertNull(store.getSignInAccount());

        GoogleSignInAccount account = GoogleSignInAccount.zaa("1077", "token", "ann@example.com", "Ann Lee", "Ann", "Lee",
                Uri.parse("https://example.com/ann.png"), 4102444800L, "obf-1077", Collections.singleton(new Scope("email")));
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        // zad() is the JSON play-services stores: every field the store keeps
        assertEquals(account.zad(), store.getSignInAccount().zad());

        // Overwrites the saved entry, under the key built from the string passed to zaa, with JSON
        // holding only an id; getSignInAccount must then return null rather than a partial
        // account.
        store.prefs.edit().putString("googleSignInAccount:obf-1077", "{\"id\":\"1077\"}").commit();
        assertNull(store.getSignInAccount());
    }
}
