/*
 * Starts and stops screen capture by running the system screenrecord binary through ShellUtils.
 * startRecording builds a command line from stored preferences and runs it on a new thread, so it
 * returns before recording ends. stopRecording finds the running process by listing processes and
 * sends it SIGINT. The two methods share nothing but the binary path, which stopRecording also
 * uses as its grep pattern.
 */
package us.velrizo.recorder;

import android.content.SharedPreferences;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

public class MyRecorder {

    public static String SYS_RECORD_COMMAND = "/system/bin/screenrecord";

    public static void startRecording(SharedPreferences prefs, String outputPath) {
        // Free users always get FREE_MAX_DURATION (30 s). Premium users get the stored duration,
        // and a stored value of zero or less, or a missing key (read as -1), drops the time-limit
        // flag entirely.
        int duration = Constants.FREE_MAX_DURATION;
        if (Constants.PREMIUM){
            duration = prefs.getInt(Constants.DURATION_KEY, -1);
            if (duration <= 0) duration = -1;
        }
        // The bitrate preference is in megabits, so the default 8 becomes --bit-rate 8000000; a
        // free user's command reads "/system/bin/screenrecord --bit-rate 8000000 --time-limit 30
        // '<path>' ".
        final String command = SYS_RECORD_COMMAND + " --bit-rate "
                + (int)prefs.getLong(Constants.BITRATE_KEY, 8) * 1000000
                + (duration > 0 ? " --time-limit " + duration : "")
                + " " + shellQuote(outputPath)
                + " ";

        // The command runs off the calling thread; its result is only logged and never reported
        // back to the caller.
        Thread t = new Thread() {
            @Override
            public void run() {
                ShellUtils.CommandResult res = ShellUtils.execCommand(command, true);
                Log.d("DEBUG", "res:" + res.errorMsg + "|" + res.successMsg + "|" + res.result);
            }
        };
        t.start();
    }


    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
     * passes it as one literal word; for example a'b becomes 'a'\''b', and null becomes 'null'.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }


    public static void stopRecording() {
        // find the screenrecord process and send it SIGINT so it finalizes the file
        ShellUtils.CommandResult res = ShellUtils.execCommand("ps | grep " + SYS_RECORD_COMMAND, false);
        String result = res.successMsg;
        // Collapsing runs of spaces lets split yield one token per ps column; newlines are not
        // split, so list[1] is the second column of the first matching line.
        result = result.trim().replaceAll(" +", " ");
        Log.d("DEBUG", "res:" + result + "| original:" + res.successMsg + ":");
        if (StringUtils.isNotEmpty(result)) {
            String[] list = result.split(" ");
            if (list != null && list.length >= 2) {
                final String pidStr = list[1];
                Log.d("DEBUG", "pidStr=" + pidStr);
                res = ShellUtils.execCommand("kill -2 " + pidStr, true);
                Log.d("DEBUG", "res:" + res.errorMsg + "|" + res.successMsg + "|" + res.result);
            }
        }
    }
}
