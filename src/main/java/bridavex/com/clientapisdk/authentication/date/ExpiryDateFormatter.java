/*
 * Formats the moment one calendar month from now with a caller-supplied format, through one shared
 * stateless instance.
 */
package bridavex.com.clientapisdk.authentication.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class ExpiryDateFormatter {

    public static final ExpiryDateFormatter instance = new ExpiryDateFormatter();

    private ExpiryDateFormatter() {
    }

    public String formatOneMonthAhead(SimpleDateFormat format) {
        final Calendar futureDate = Calendar.getInstance();
        // Calendar month arithmetic clamps to the last day of the target month, so Jan 31 becomes
        // Feb 28 or 29.
        futureDate.add(Calendar.MONTH, 1);

        return format.format(futureDate.getTime());
    }

}
