/*
 * Turns a parcel written as a safe-parcel object back into a GoogleSignInAccount. createFromParcel
 * reads the object header to learn where the object ends, then loops over field headers, sending
 * each field by id into a local variable and skipping ids it does not know. It then checks that
 * the reader stopped at that end before passing all locals to the constructor. newArray supplies
 * typed arrays for the Parcelable.Creator contract.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Rebuilds a GoogleSignInAccount from a parcel whose fields carry ids 1 to 12 in any order.
 */
public final class SignInAccountCreator implements Parcelable.Creator {

    /**
     * Part of the Parcelable.Creator contract; the array holds GoogleSignInAccount elements, all
     * null, so callers can cast it to GoogleSignInAccount[].
     */
    @Override
    public final Object[] newArray(int size) {
        return new GoogleSignInAccount[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // A field absent from the parcel keeps its default here: null, or 0 for versionCode and
        // expirationTimeSecs.
        String id = null;
        String idToken = null;
        String email = null;
        String displayName = null;
        Uri photoUrl = null;
        String serverAuthCode = null;
        long expirationTimeSecs = 0;
        String obfuscatedIdentifier = null;
        ArrayList grantedScopes = null;
        String givenName = null;
        String familyName = null;

        // Returns the offset where this object's fields stop; the loop below reads only up to it,
        // leaving any data after it for the caller.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;

        // each header holds the field id in its low 16 bits
        while (parcel.dataPosition() < end)
        {
            // For example, a header of 0x00080003 masks to 3 and is read as idToken; each read
            // method below takes the same header to consume that field's body.
            int header = parcel.readInt();

            // If an id appears twice, the later value wins.
            switch (0xFFFF & header)
            {
                case 1:
                {
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                }

                case 2:
                {
                    id = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 3:
                {
                    idToken = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 4:
                {
                    email = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 5:
                {
                    displayName = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 6:
                {
                    // The Uri is a nested parcelable, rebuilt through Uri.CREATOR.
                    photoUrl = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    break;
                }

                case 7:
                {
                    serverAuthCode = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 8:
                {
                    expirationTimeSecs = SafeParcelReader.readLong(parcel, header);
                    break;
                }

                case 9:
                {
                    obfuscatedIdentifier = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 10:
                {
                    // Builds the list one element at a time with Scope.CREATOR.
                    grantedScopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
                    break;
                }

                case 11:
                {
                    givenName = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 12:
                {
                    familyName = SafeParcelReader.createString(parcel, header);
                    break;
                }

                // Ids outside 1 to 12 land here, so they do not stop the loop.
                default:
                {
                    // Advances past the field body using its header, so the next readInt lands on
                    // the next header.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
            }
        }

        // Throws if the position is not exactly end, so a field body that ran past the object is
        // reported rather than returned.
        SafeParcelReader.ensureAtEnd(parcel, end);

        // Arguments follow field ids 1 to 12 in order. Reordering them would swap values between
        // constructor parameters.
        return new GoogleSignInAccount(versionCode, id, idToken, email, displayName, photoUrl, serverAuthCode, expirationTimeSecs, obfuscatedIdentifier, grantedScopes, givenName, familyName);
    }
}
