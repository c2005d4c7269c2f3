/*
 * Writes a crash report (app version, then stack trace) to a file in the app's files directory
 * when an uncaught exception arrives, then passes the exception to the handler that was the
 * default at construction. On a later start, showBugReportDialogIfExist reads that file, deletes
 * it and shows its text in a dialog. The file name is the only state the two sides share.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Keeps the report of an uncaught exception in a file, then hands the exception on; the next
 * start shows the report once.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String REPORT_FILE = "bug_report.txt";

    private final Context context;
    /**
     * Captured once in the constructor and may be null when no default handler was set.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public MyUncaughtExceptionHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installed again (a new Application in the same process): keep what the earlier one wrapped.
        this.defaultHandler = current instanceof MyUncaughtExceptionHandler
                ? ((MyUncaughtExceptionHandler) current).defaultHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // FileWriter truncates the file, so only the latest crash is kept; a failed write is just
        // printed and the exception is still passed on below.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), REPORT_FILE)))) {
            writer.println("version: " + A_Util.getVersionName(context));
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no earlier handler the trace is only printed and nothing further handles the
        // exception.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

    public static void showBugReportDialogIfExist(Activity activity) {
        File file = new File(activity.getFilesDir(), REPORT_FILE);
        if (!file.exists()) {
            return;
        }
        StringBuilder report = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                report.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error becomes part of the shown text instead of stopping the dialog.
            report.append(e);
        }
        // The file is deleted whether or not reading succeeded, so a report is shown at most once.
        file.delete();
        new AlertDialog.Builder(activity).setTitle(R.string.bug_report_title).setMessage(report)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
