/*
 * Static string helpers that concatenate values, some with Android or parser objects, into text or
 * builders; traceAndCreate logs a message and returns, without throwing, a RuntimeException for
 * the caller to throw.
 */
package app.util.text;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.logging.Log;
import org.xmlpull.v1.XmlPullParser;

public class TextHelper {
    /**
     * String.valueOf turns null into "null", so a null argument counts as 4 characters plus n.
     */
    public static int lengthPlus(String str, int n) {
        return String.valueOf(str).length() + n;
    }

    public static RuntimeException traceAndCreate(Log log, String traceMessage, String exceptionMessage) {
        log.trace(traceMessage);
        return new RuntimeException(exceptionMessage);
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        // Each object is appended through its string form; getAdapter and getLayoutManager may
        // return null, which then appears as "null".
        sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter()).append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        return sb.toString();
    }

    public static String concatWithFragment(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    public static String concatToBuffer(String str, String str2) {
        // Uses a synchronized StringBuffer; the result equals plain concatenation, with null
        // arguments appended as "null".
        return new StringBuffer().append(str).append(str2).toString();
    }

    public static String concatThree(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static String appendPosition(XmlPullParser xmlPullParser, StringBuilder sb, String str) {
        sb.append(xmlPullParser.getPositionDescription());
        sb.append(str);
        return sb.toString();
    }

    public static StringBuffer toBuffer(String str) {
        return new StringBuffer().append(str);
    }

    public static String concat(String str, String str2) {
        return str + str2;
    }

    public static StringBuilder toBuilder(String str) {
        return new StringBuilder().append(str);
    }
}
