package standin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Main class of the start command (mvn -q -B test-compile exec:exec@start [-Dstart.args="..."]):
 * passes its arguments on as the system property start.args and runs StartScreen, a Robolectric
 * class, through JUnitCore. The exit status is 0 when the screen came up.
 */
public final class Start {

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        System.setProperty("start.args", String.join(" ", args).trim());
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
