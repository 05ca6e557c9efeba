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

    @Override
    public final Object[] newArray(int size) {
        return new GoogleSignInAccount[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // A field absent from the parcel keeps its default here: null, or 0 for field1 and field8.
        String field2 = null;
        String field3 = null;
        String field4 = null;
        String field5 = null;
        Uri uri = null;
        String field7 = null;
        long field8 = 0;
        String field9 = null;
        ArrayList scopes = null;
        String field11 = null;
        String field12 = null;

        int end = SafeParcelReader.validateObjectHeader(parcel);
        int field1 = 0;

        // each header holds the field id in its low 16 bits
        while (parcel.dataPosition() < end)
        {
            int header = parcel.readInt();

            // If an id appears twice, the later value wins.
            switch (0xFFFF & header)
            {
                case 1:
                {
                    field1 = SafeParcelReader.readInt(parcel, header);
                    break;
                }

                case 2:
                {
                    field2 = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 3:
                {
                    field3 = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 4:
                {
                    field4 = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 5:
                {
                    field5 = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 6:
                {
                    uri = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
                    break;
                }

                case 7:
                {
                    field7 = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 8:
                {
                    field8 = SafeParcelReader.readLong(parcel, header);
                    break;
                }

                case 9:
                {
                    field9 = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 10:
                {
                    scopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
                    break;
                }

                case 11:
                {
                    field11 = SafeParcelReader.createString(parcel, header);
                    break;
                }

                case 12:
                {
                    field12 = SafeParcelReader.createString(parcel, header);
                    break;
                }

                // Ids outside 1 to 12 land here, so they do not stop the loop.
                default:
                {
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
            }
        }

        SafeParcelReader.ensureAtEnd(parcel, end);

        // Arguments follow field ids 1 to 12 in order. Reordering them would swap values between
        // constructor parameters.
        return new GoogleSignInAccount(field1, field2, field3, field4, field5, uri, field7, field8, field9, scopes, field11, field12);
    }
}
