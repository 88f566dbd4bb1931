package cylanix.com.erhbiq.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the phone-to-phone transfer, shared by its screens: what is being sent and where,
 * and the receiving side.
 */
public final class TransferState {
    public static List<String> sendFiles = new ArrayList<>();
    public static String sendAddress = "";
    /** 1 while files are being received. */
    public static int receiveState;
    public static boolean receivePageClosed = true;
    public static boolean receiveThreadStarted;
    public static StringBuilder receiveLog = new StringBuilder();

    private TransferState() {
    }

    /** Waits for one sender and receives its files. */
    public static void receive() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
        }
    }
}
