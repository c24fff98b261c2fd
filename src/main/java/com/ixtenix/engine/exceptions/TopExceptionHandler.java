/*
 * Installs itself as the process-wide uncaught-exception handler, writes the crash trace (or a
 * dump of all threads for an ANR) with a timestamp to a trace file on external storage, and
 * uploads the parsed trace to a signed error-reporting URL. The upload runs on a worker thread
 * that the caller waits for. On a later start, checkAndShowStackTrace reads a leftover trace file,
 * in non-RC builds only, and shows a dialog. From that dialog the user can delete the trace files
 * or call continueSendingError. That call gathers the newest engine logs, native logs and grid
 * data, copies them into a fresh folder, zips them when possible and passes them to an email
 * action. The shared state is the context, the activity captured by checkAndShowStackTrace, the
 * two trace paths fixed in the constructor, and predefinedMail from setPredefinedMail.
 */
package com.ixtenix.engine.exceptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenix.engine.AppVersion;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.ReportingAPI;
import com.ixtenix.funnetworks.util.ActionUtils;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.springframework.util.FileCopyUtils;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = TopExceptionHandler.class.getName();

    private static final String ERROR_REPORTING_URL_BASE = "https://apps.errors.example/rest/data/report/client/v1/";

    private static final String REPORT_TYPE_EXCEPTION = "exception";
    private static final String REPORT_TYPE_ANR = "anr";
    /**
     * Appended after the device id and the report timestamp, then hashed with SHA-1 to form the s
     * query parameter of the report URL.
     */
    private static final String SIGNATURE_MAGIC = "YOUR_SIGNATURE_SECRET";

    protected final Context context;
    /**
     * Set only by checkAndShowStackTrace with a non-null argument; the dialog, the toast, the mail
     * action and the grid-data lookup all use it, so that call has to come before any of them.
     */
    protected Activity activity = null;

    /**
     * The handler that was the default before this one was registered; non-ANR crashes are passed
     * on to it after reporting, so the earlier handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    // trace files
    private static final String STACKTRACE_FILE = "O7stacktrace";
    private static final String ANR_TRACE_FILE = "O7traces";
    /**
     * Both trace paths are fixed at construction from external storage and the package name; the
     * exception and ANR paths differ only in file name.
     */
    private final String pathToStackTraceFile;
    private final String pathToAnrTraceFile;

    private static final String ENGINE_LOG_FILE = "O7AppLog";
    private static final String ANDROID_LOG_FILE = "o7logger";

    /**
     * Recipient address used by continueSendingError; stays null until setPredefinedMail is
     * called.
     */
    private String predefinedMail;

    /**
     * Saves the current default handler before replacing it with this instance, so a second
     * instance would chain to the first one.
     */
    public TopExceptionHandler(Context context) {
        this.context = context;
        this.pathToStackTraceFile = getPathToApplicationDir() + STACKTRACE_FILE + ".txt";
        this.pathToAnrTraceFile = getPathToApplicationDir() + ANR_TRACE_FILE + ".txt";
        if (defaultExceptionHandler == null)
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        Logger.errorST(exception.getMessage(), exception);
        exception.printStackTrace();

        // The two flags are stored as strings, and only the literal "true" enables sending in RC
        // builds; non-RC builds send every report regardless of the flags.
        SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
        String sendAnr = prefs.getString("aNRE", "");
        String sendError = prefs.getString("eE", "");

        // Only the ANR branch skips forwarding to the previous handler; both non-ANR branches end
        // with the call to defaultExceptionHandler.
        if (isAnrException(exception)) {
            if (sendAnr.equals("true") || !AppVersion.RC) {
                writeStackTraceToFileAndSendIt(exception, pathToAnrTraceFile,
                        getStackTraceAsString(false, exception));
            }
        } else if (sendError.equals("true") || !AppVersion.RC) {
            writeStackTraceToFileAndSendIt(exception, pathToStackTraceFile,
                    getStackTraceAsString(true, exception));
            // Runs only after writing and uploading have finished, because sendStackTrace joins
            // its worker thread before returning.
            defaultExceptionHandler.uncaughtException(thread, exception);
        } else {
            // let the system do default
            defaultExceptionHandler.uncaughtException(thread, exception);
        }
    }

    /**
     * If the stack trace comes from an ANR the stackTrace string will be more than a single throwable stack trace because it
     * contains the stack trace from every thread
     * 
     * @param stackTraceString
     */
    public void writeStackTraceToFileAndSendIt(String stackTraceString) {

        // With a null exception, isAnrException returns false, so the text goes to the stack-trace
        // file and is reported as type "exception" even if it holds every thread's stack.
        writeStackTraceToFileAndSendIt(null, pathToStackTraceFile, stackTraceString);

    }

    private void writeStackTraceToFileAndSendIt(Throwable exception, String filePath,
            String stackTraceString) {

        // Splits on LF or CRLF; the ErrorObject built from these lines also supplies the ts value
        // used in the signature and URL.
        String stackTraceLines[] = stackTraceString.split("\\r?\\n");
        final ErrorObject errorObject = new ErrorObject(context, stackTraceLines);

        // The file gets a timestamp header, but the uploaded ErrorObject is built from the
        // unprefixed lines; FileOutputStream without append replaces any earlier trace in the
        // file.
        String stackTrace = "Timestamp\t: " + new Date() + "\n\n" + stackTraceString;

        FileOutputStream trace = null;
        try {
            trace = new FileOutputStream(filePath);
            trace.write(stackTrace.getBytes());

            trace.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (trace != null) {
                try {
                    trace.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Sending sits in finally, so a failed file write still produces a report, of type
            // "anr" only when the cause is an ANRException.
            if (isAnrException(exception)) {
                sendStackTrace(errorObject, REPORT_TYPE_ANR);
            } else {
                sendStackTrace(errorObject, REPORT_TYPE_EXCEPTION);
            }
        }
    }

    /**
     * With fromException true, returns the throwable's printed trace; otherwise it ignores the
     * throwable and dumps every live thread as a "Thread: name" line followed by tab-indented
     * frames, e.g. "Thread: main\n\tcom.x.A.run(A.java:10)\n".
     */
    private String getStackTraceAsString(boolean fromException, Throwable exception) {
        StringWriter sw = new StringWriter();
        if (fromException) {
            exception.printStackTrace(new PrintWriter(sw));
        } else {
            Iterator<Map.Entry<Thread, StackTraceElement[]>> it = Thread.getAllStackTraces()
                    .entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Thread, StackTraceElement[]> entry = it.next();
                sw.append("Thread: ").append(entry.getKey().getName()).append("\n");
                for (StackTraceElement el : entry.getValue()) {
                    sw.append("\t").append(el.toString()).append("\n");
                }
            }
        }
        return sw.toString();
    }

    private void sendStackTrace(final ErrorObject errorObject, final String reportType) {

        // The signature input is device id + ErrorObject timestamp + SIGNATURE_MAGIC; the same id
        // and timestamp are repeated in the URL as uid and ts.
        String signature = Util.getUDID(context, true) + errorObject.ts + SIGNATURE_MAGIC;

        Log.d(TAG, "uid " + Util.getUDID(context, true));
        Log.d(TAG, "ts " + errorObject.ts);

        signature = ReportingAPI.sha1(signature);
        Log.d(TAG, "sha ." + signature + ".");

        // Examples: vendor "baidu-cn" gives "Android-baidu", "gplay" gives plain "Android", and
        // "amazon" gives "Android-amazon"; baidu and 360 match by substring, the three plain
        // vendors only exactly.
        String deviceType = "Android";
        String flavor = AppVersion.BUILD_VENDOR;
        if (flavor.contains("baidu")) {
            deviceType += "-baidu";
        } else if (flavor.contains("360")) {
            deviceType += "-360";
        } else if (!(flavor.equals("google") || flavor.equals("gplay") || flavor.equals("obb"))) {
            deviceType += "-" + flavor;
        }

        // Resulting shape: base/reportType/deviceType/?s=sig&ts=ts&uid=id, where the base may
        // first be rewritten by FunNetworks.replaceApps2Maybe.
        final String URL = FunNetworks.replaceApps2Maybe(ERROR_REPORTING_URL_BASE, context)
                + reportType + "/" + deviceType + "/" + "?s=" + signature + "&ts="
                + errorObject.ts + "&uid=" + Util.getUDID(context, true);

        Logger.debug(TAG, "#sendStackTrace reportType: " + reportType + " to: " + URL);

        // send it to error reporting service
        final Thread thread = new Thread() {
            public void run() {
                try {
                    String payLoad = Util.ObjToJSONString(errorObject);
                    // A null or empty JSON payload is not sent at all; the trace file for this
                    // report type is deleted instead.
                    if (payLoad == null || payLoad.length() < 1) {
                        deleteStackTraceFile(reportType);
                    } else {
                        HttpResponse httpResponse = RESTClient.getHttpResponse(URL, payLoad, "");
                        StatusLine statusLine = httpResponse.getStatusLine();
                        int statusCode = statusLine.getStatusCode();

                        Logger.debug(TAG, "#sendStackTrace HTTP statusCode: " + statusCode);
                        // In RC builds the file is deleted on 204 or any 4xx; other codes, such as
                        // 500, keep it. Non-RC builds always keep the file so the dialog can show
                        // it on the next start.
                        switch (statusCode) {
                        // request executed
                            case HttpStatus.SC_NO_CONTENT:
                                Logger.debug(TAG, "#sendStackTrace: " + reportType + " success");
                                if (AppVersion.RC) {
                                    deleteStackTraceFile(reportType);
                                }
                                break;
                            default:
                                if ((statusCode >= 400 && statusCode < 500) && AppVersion.RC) {
                                    // delete, if request status code is in range [400;500[
                                    deleteStackTraceFile(reportType);
                                }
                                break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            thread.start();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * When doSend is true, lists the external files directory newest first and keeps up to three
     * names containing ENGINE_LOG_FILE; if the directory is empty or unreadable, logsPathArray
     * stays null and only native logs are attached.
     */
    public void continueSendingError(boolean doSend) {
        if (doSend) {
            String[] logsPathArray = null;
            File[] logsFileArray = new File(context.getExternalFilesDir(null).getAbsolutePath())
                    .listFiles();
            if (logsFileArray != null && logsFileArray.length > 0) {
                // sort logs by date, latest first
                Arrays.sort(logsFileArray, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // Compares f2 to f1, so the sort is descending by modification time and
                        // the newest file comes first.
                        return Long.valueOf(f2.lastModified()).compareTo(
                                Long.valueOf(f1.lastModified()));
                    }
                });
                List<String> logsPathList = new ArrayList<String>();
                for (File logFile : logsFileArray) {
                    if (logFile.getName().contains(ENGINE_LOG_FILE)) {
                        logsPathList.add(logFile.getAbsolutePath());
                    }
                }
                // Because the list is sorted newest first, subList(0, 3) keeps the three most
                // recent engine logs.
                if (logsPathList.size() > 3) {
                    // max 3 logs
                    logsPathList = logsPathList.subList(0, 3);
                }
                logsPathArray = logsPathList.toArray(new String[logsPathList.size()]);
            }
            sendLogs(predefinedMail,
                    "Error report: " + getApplicationName(activity) + " - "
                            + Util.getVersionName(activity), getDeviceDetails(context),
                    logsPathArray, 0);
        } else {
            Toast.makeText(activity, "No permission to send logs!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the activity only when it is non-null; in RC builds nothing else happens. The
     * exception trace file is preferred, and the ANR file is read only when it is missing.
     */
    public void checkAndShowStackTrace(Activity activity) {
        if (activity != null) {
            this.activity = activity;

        }
        if (!AppVersion.RC) { // on Debug show even on application start
            File stackTraceFile = new File(pathToStackTraceFile);
            if (!stackTraceFile.exists()) {
                stackTraceFile = new File(pathToAnrTraceFile);
                if (!stackTraceFile.exists()) {
                    return;
                }
            }

            try (BufferedReader br = new BufferedReader(new FileReader(stackTraceFile))) {
                String line;
                StringBuffer sb = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                // Tests the parameter, not the field, so a null argument still reads the file but
                // shows no dialog, even if an activity was stored earlier.
                if (activity != null) {
                    showStackTraceDialog(sb);
                }

            } catch (Exception e) {
                Logger.error("==889==", "", e);
            }
        }
    }

    /**
     * Shows the trace text in a scrollable small-font view; "Send log" starts the mail flow,
     * "Delete log" removes both trace files, and "Keep log" or cancel just closes the dialog,
     * leaving the files for the next start.
     */
    private void showStackTraceDialog(StringBuffer sb) {
        TextView tv = new TextView(activity);
        tv.setTextSize(10);
        tv.setPadding(10, 10, 10, 10);
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv.setHorizontallyScrolling(true);
        tv.setVerticalScrollBarEnabled(true);
        tv.setText(sb.toString());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setView(tv);
        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("Send log", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                continueSendingError(true);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Delete log", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteStackTraceFile(REPORT_TYPE_EXCEPTION);
                deleteStackTraceFile(REPORT_TYPE_ANR);
                dialog.dismiss();
            }
        });
        alertDialog.setNeutralButton("Keep log", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Native logs are added before the engine logs, and duplicates and missing files are skipped.
     * Everything is then copied into a sendLogs folder that is emptied first, so no copies are
     * left over from an earlier send.
     */
    public void sendLogs(String to, String subject, String body, String[] attachmentFilePaths,
            int requestCode) {

        String[] nativeLogsPaths = getNativeLogsPaths();
        ArrayList<String> attachmentsList = new ArrayList<String>();
        Logger.debug(TAG, "#Logs: Sending logs");

        // add native logs
        addLogToListIfExists(attachmentsList, nativeLogsPaths);

        // add engine logs
        addLogToListIfExists(attachmentsList, attachmentFilePaths);

        // unique external files folder
        File logDir = new File(Util.getExternalFilesDir(context).getAbsolutePath() + "/sendLogs/");
        Util.deleteRecursive(logDir);
        logDir.mkdirs();

        // copy attachments, and replace attachmentsList with file path copies
        ListIterator<String> iterator = attachmentsList.listIterator();
        while (iterator.hasNext()) {
            String logPath = iterator.next();
            File logFile = new File(logPath);

            File outFile = new File(logDir, logFile.getName());
            try {
                FileCopyUtils.copy(logFile, outFile);
                // Replaces the original path in the list with the copy's path; a copy that fails
                // is removed from the list instead, so only copied files are attached.
                iterator.set(outFile.getAbsolutePath());
                Logger.verbose(TAG, "#Logs: Attaching file: " + outFile.getAbsolutePath());
            } catch (IOException e) {
                iterator.remove();
                e.printStackTrace();
                Logger.warning(TAG, "#Logs: Couldn't copy file '" + logFile + "' to file '"
                        + outFile + "'\n" + e.getMessage());

            }
        }

        String[] attachments = new String[attachmentsList.size()];
        attachmentsList.toArray(attachments);

        // try zip
        String zipFile = logDir.getAbsolutePath() + "/logs.zip";
        // Only when zipping succeeds is the attachment list replaced by the single logs.zip path;
        // otherwise the individual copies are sent.
        if (Util.zipFiles(attachments, zipFile)) {
            attachments = new String[] { zipFile };
        }

        // send email
        ActionUtils.sendEmailWithFileAttachments(activity, to, // recipient
                subject, // title
                body, // body
                attachments, requestCode); // attachments files paths
    }

    /**
     * A null array is ignored; each path is added only once and only if the file exists, so the
     * order of first appearance is kept.
     */
    private void addLogToListIfExists(ArrayList<String> arrayList, String[] arrayLogPaths) {
        if (arrayLogPaths != null) {
            for (String logPath : arrayLogPaths) {
                if (!arrayList.contains(logPath) && new File(logPath).exists()) {
                    arrayList.add(logPath);
                } else {
                    Logger.debug(TAG, "#Logs: No log file found or already in the list: "
                            + logPath);
                }
            }
        }
    }

    /**
     * Always returns four paths, whether or not the files exist. As a side effect it rewrites
     * grid.json from the stored "jsonResponseUnity" data, so it reads the activity field.
     */
    public String[] getNativeLogsPaths() {
        File androidLog = getLog(ANDROID_LOG_FILE);
        File stackTraceLog = new File(pathToStackTraceFile);
        File anrLog = new File(pathToAnrTraceFile);

        File gridFile = new File(getPathToApplicationDir(), "grid.json");
        try {
            gridFile.getParentFile().mkdirs();
            String grid = Util.retrieveData(activity, "jsonResponseUnity");
            // Without stored grid data the file is written empty.
            FileCopyUtils.copy(grid != null ? grid : "", new FileWriter(gridFile));
            Logger.verbose(TAG, "#Logs: Grid data written to file: " + gridFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warning(TAG, "#Logs: Couldn't copy grid data to file: " + e.getMessage());
        }

        return new String[] { androidLog.getAbsolutePath(), stackTraceLog.getAbsolutePath(),
                anrLog.getAbsolutePath(), gridFile.getAbsolutePath() };
    }

    /**
     * Returns the most recently modified file in the app directory whose name starts with the
     * prefix; if none match, or the directory is missing, it returns the plain prefix.txt path,
     * which may not exist.
     */
    private File getLog(final String logPrefix) {
        File dir = new File(getPathToApplicationDir());
        File log = new File(getPathToApplicationDir(), logPrefix + ".txt");
        if (dir.exists() && !dir.isFile()) {

            // get all the files from a directory
            File[] logs = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(logPrefix);
                }
            });

            int numOfFiles = logs.length;
            if (numOfFiles > 0) {

                Logger.debug(TAG, "unsorted: " + Arrays.toString(logs));
                Arrays.sort(logs, new Comparator<File>() {

                    @Override
                    public int compare(File lhs, File rhs) {
                        // Ascending by modification time, so the last element, taken below, is the
                        // newest.
                        return lhs.lastModified() <= rhs.lastModified() ? -1 : 1;
                    }
                });
                Logger.debug(TAG, "sorted: " + Arrays.toString(logs));

                log = logs[numOfFiles - 1];
            }
        }
        return log;
    }

    /**
     * An ANR is recognised only through the cause: an ANRException thrown directly with no such
     * cause counts as an ordinary exception.
     */
    private boolean isAnrException(Throwable e) {
        return e != null && e.getCause() != null && e.getCause() instanceof ANRException;
    }

    /**
     * Ends with a slash, so callers can append file names directly.
     */
    private String getPathToApplicationDir() {
        return Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getPackageName() + "/files/";
    }

    /**
     * Unknown report types are ignored, and any failure during deletion is swallowed.
     */
    private void deleteStackTraceFile(String reportType) {
        try {
            if (reportType.equals(REPORT_TYPE_EXCEPTION)) {
                new File(pathToStackTraceFile).delete();
            } else if (reportType.equals(REPORT_TYPE_ANR)) {
                new File(pathToAnrTraceFile).delete();
            }
        } catch (Exception e) {
        }
    }

    public void setPredefinedMail(String mail) {
        predefinedMail = mail;
    }

    /**
     * A labelRes of 0 means the label is not a string resource, so the non-localized label is used
     * instead.
     */
    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context
                .getString(stringId);
    }

    /**
     * Builds the mail body, e.g. "Platform: Android\nAppBuild: 1.2\nDevice/OS: Maker Model/Android
     * 9\nUiD<id>\n\nPlease provide short description!".
     */
    private String getDeviceDetails(Context context) {
        StringBuilder sb = new StringBuilder();

        sb.append("Platform: Android").append("\n");
        sb.append("AppBuild: ").append(Util.getVersionName(context)).append("\n");
        sb.append("Device/OS: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL)
                .append("/Android ").append(Build.VERSION.RELEASE).append("\n");
        sb.append("UiD").append(Util.getUDID(context, true)).append("\n");
        sb.append("\n").append("Please provide short description!");

        return sb.toString();
    }

}
