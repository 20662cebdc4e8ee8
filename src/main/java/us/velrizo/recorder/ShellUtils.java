/*
 * Runs one command in a child shell, su or sh, by writing it and an exit line to the shell's
 * stdin. It then collects stdout, stderr and the exit code into a CommandResult. A shell that
 * fails to start, or an interrupted wait, gives a result of -1 with the exception message as the
 * error text instead of throwing.
 */
package us.velrizo.recorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShellUtils {

    /**
     * These are public and non-final, so other code such as tests can point them at a different
     * binary.
     */
    public static String COMMAND_SU = "su";
    public static String COMMAND_SH = "sh";

    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Runs the command in a root shell (su) or a plain one (sh) and waits for it to end.
     * A shell that can't be started gives result -1.
     */
    public static CommandResult execCommand(String command, boolean isRoot) {
        try {
            Process process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
            OutputStream os = process.getOutputStream();
            // The trailing "exit" and the close of stdin make the shell end after the command, so
            // both reads below reach end of stream.
            os.write((command + "\nexit\n").getBytes());
            os.close();
            // Stdout is read to its end before stderr is read at all.
            String successMsg = read(process.getInputStream());
            String errorMsg = read(process.getErrorStream());
            return new CommandResult(process.waitFor(), successMsg, errorMsg);
        } catch (IOException | InterruptedException e) {
            return new CommandResult(-1, "", String.valueOf(e.getMessage()));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Decodes the collected bytes with the platform's default charset.
        return out.toString();
    }
}
