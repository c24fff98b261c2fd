/*
 * Decides whether the home launcher is the foreground app by scanning /proc. For each pid
 * directory it reads cmdline to get the process name; if that equals the given package, it checks
 * whether the process is in the foreground group. Above API 22 that check matches lines of the
 * cgroup file against patterns; on older versions it reads oom_adj and treats 0 as foreground. A
 * missing /proc or an empty listing throws; read failures are logged and count as not foreground.
 */
package com.ixtenix.engine.popup;

import android.os.Build;

import com.ixtenix.funnetworks.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class ProcessUtils {
    private static String TAG = "ProcessUtils";

    /**
     * A line matches if it ends in "cpu:/" or mentions top_visible, after a leading "N:" hierarchy
     * id.
     */
    private static Pattern internalCgPatternPos = Pattern.compile("(^(\\d+:).*(cpu:\\/)$)|(^(\\d+:).*top_visible)", Pattern.CASE_INSENSITIVE);
    /**
     * Matches lines that end in bg_non_interactive; it is checked before the positive pattern, so
     * such a line returns false first.
     */
    private static Pattern internalCgPatternNeg = Pattern.compile("(^(\\d+:).*bg_non_interactive)");
    /**
     * When hasCgPattern is true, a full match of this pattern alone decides each line.
     */
    private static Pattern cgPattern = null;

    private static boolean hasCgPattern = false;

    public static boolean isHomePackageForegroundProcess(String homePkgName) throws Exception {
        File proc = new File("/proc");
        if(proc == null || !proc.exists()) {
            Log.d(TAG, "Missing proc dir");
            throw new Exception("Missing proc dir");
        }

        File[] pidFiles = proc.listFiles();
        if(pidFiles == null || pidFiles.length == 0) {
            Log.d(TAG, "Missing files in proc dir");
            throw new Exception("Missing files in proc dir");
        }

        boolean isHomePkg = false;

        for(File file : pidFiles) {
            // Skips "self", the link to the reading process, and any non-directory entry.
            if(file.isDirectory() && !"self".equals(file.getName())) {
                File cl = new File(file.getAbsolutePath(), "cmdline");
                if(cl != null && cl.exists()) {
                    String appId = getAppIdFromCmdline(cl);
                    // Empty names never match, and the group check runs only for the matching
                    // package; the first match stops the scan.
                    if(!appId.isEmpty() && appId.equals(homePkgName) && isTopApp(file)) {
                        isHomePkg = true;
                        break;
                    }
                }
            }
        }

        return isHomePkg;
    }

    /**
     * cmdline separates arguments with NUL and usually has no line break, so the first line is the
     * whole file. trim strips trailing NULs (chars ≤ space), so a bare process name equals the
     * package. Lines that are empty or have ":" after the first char, e.g. "pkg:remote", are
     * skipped; "" is returned if nothing remains.
     */
    private static String getAppIdFromCmdline(File cl) {
        if(cl.canRead()) {
            try (BufferedReader fr = new BufferedReader(new FileReader(cl))) {

                String appId;
                String st;
                do {
                    if((st = fr.readLine()) == null) {
                        return "";
                    }

                    appId = st.trim();
                } while(appId.isEmpty() || appId.indexOf(":") > 0);

                return appId;
            } catch (IOException e) {
                Log.d(TAG, "Failed to read cl");
            }
        }

        return "";
    }

    private static boolean isTopApp(File pidFile) throws Exception {
        // Above API 22 the cgroup file decides, otherwise oom_adj; a missing file means not
        // foreground.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            File cg = new File(pidFile.getAbsolutePath(), "cgroup");
            if(cg != null && cg.exists()) {
                return isTopAppInCgroup(cg);
            }
        } else {
            File cg = new File(pidFile.getAbsolutePath(), "oom_adj");
            if(cg != null && cg.exists()) {
                return isTopAppInOom(cg);
            }
        }

        return false;
    }

    private static boolean isTopAppInCgroup(File cg) throws Exception {
        if(!cg.canRead()) {
            Log.d(TAG, "Failed to read cg, no access");
            return false;
        } else {
            try (BufferedReader fr = new BufferedReader(new FileReader(cg))) {

                String st;
                while((st = fr.readLine()) != null) {
                    // Empty lines are skipped; the first line that decides returns at once.
                    if(!(st = st.trim()).isEmpty()) {
                        if(hasCgPattern) {
                            if(cgPattern.matcher(st).matches()) {
                                return true;
                            }
                        } else if(internalCgPatternPos != null && internalCgPatternNeg != null) {
                            // e.g. "2:cpu:/bg_non_interactive" matches the negative pattern and
                            // gives false, while "3:cpu:/" matches the positive one and gives
                            // true.
                            if(internalCgPatternNeg.matcher(st).matches()) {
                                return false;
                            }

                            if(internalCgPatternPos.matcher(st).matches()) {
                                return true;
                            }
                        } else if(st.startsWith("2:")) {
                            if(st.indexOf("bg_non_interactive") > 0) {
                                return false;
                            }

                            if(st.endsWith("cpu:/") || st.indexOf("top_visible") > 0) {
                                return true;
                            }

                            return false;
                        }
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "Failed to read cg");
            }

            return false;
        }
    }

    private static boolean isTopAppInOom(File oa) throws Exception {
        if(!oa.canRead()) {
            Log.d(TAG, "Failed to read oa, no access");
        } else {
            try (BufferedReader fr = new BufferedReader(new FileReader(oa))) {

                String st;
                while((st = fr.readLine()) != null) {
                    // An oom_adj of exactly 0 marks the foreground process; any other value, e.g.
                    // "6", does not.
                    if(!(st = st.trim()).isEmpty() && st.equals("0")) {
                        return true;
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "Failed to read oa");
            }
        }

        return false;
    }
}
