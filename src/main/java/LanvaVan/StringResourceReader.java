/*
 * Reads a raw resource as UTF-8 text and returns it as one string. readLine drops the line
 * terminators and nothing adds them back, so lines are joined with no separator. A read error is
 * logged, and the text read so far is returned.
 */
package LanvaVan;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class StringResourceReader {
    private static final String LOGTAG = StringResourceReader.class.getSimpleName();

    public static String get_string_from_resource(Resources res, int resourceId) {

        InputStream inputStream = res.openRawResource(resourceId);

        Writer writer = new StringWriter();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }
        } catch (Exception e) {
            Log.e(LOGTAG, "Unhandled exception while using StringResourceReader", e);
        } finally {
            try {
                // Closing in finally releases the resource stream on both paths; a failure to
                // close is only logged.
                inputStream.close();
            } catch (Exception e) {
                Log.e(LOGTAG, "Unhandled exception while using StringResourceReader", e);
            }
        }

        return writer.toString();
    }
}
