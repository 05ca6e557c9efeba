/*
 * Checks that SignInAccountCreator rebuilds a GoogleSignInAccount from a SafeParcel whose fields
 * come in shuffled order and include an id it does not know. The write helper builds both the
 * scrambled input and the expected output. Writing the rebuilt account back must give
 * byte-for-byte the same parcel as fields 1 to 12 in order, with id 40 gone.
 */
package com.google.android.gms.auth.api.signin;

import static org.junit.Assert.assertArrayEquals;

import android.net.Uri;
import android.os.Parcel;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInAccountCreatorTest {

    /**
     * Writes one SafeParcel object with the fields in the order given. Ids 1, 6, 8 and 10 get
     * their typed values; every other id gets the string "field " plus the id, so 40 becomes
     * "field 40".
     */
    private static Parcel write(int... ids) {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        for (int id : ids) {
            switch (id) {
                case 1: SafeParcelWriter.writeInt(parcel, 1, 3); break;
                case 6: SafeParcelWriter.writeParcelable(parcel, 6, Uri.parse("https://example.com/ann.png"), 0, false); break;
                case 8: SafeParcelWriter.writeLong(parcel, 8, 4102444800L); break;
                case 10: SafeParcelWriter.writeTypedList(parcel, 10, Arrays.asList(new Scope("email"), new Scope("profile")), false); break;
                default: SafeParcelWriter.writeString(parcel, id, "field " + id, false);
            }
        }
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Rewinds so the creator starts reading at the object header rather than after the last
        // write.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void fieldsInAnyOrderWithAnUnknownIdAreRebuiltWhole() {
        GoogleSignInAccount account = (GoogleSignInAccount) new SignInAccountCreator()
                .createFromParcel(write(9, 40, 2, 12, 6, 1, 10, 4, 8, 3, 11, 7, 5));
        Parcel out = Parcel.obtain();
        account.writeToParcel(out, 0);
        // The expected bytes leave out id 40, so the check also proves the unknown field was
        // skipped rather than carried through.
        assertArrayEquals(write(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12).marshall(), out.marshall());
    }
}
