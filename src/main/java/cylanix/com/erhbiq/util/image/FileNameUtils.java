/*
 * Builds picture file names from the current second plus a process-wide counter, and copies one
 * file to another byte for byte, turning any I/O failure into an unchecked IllegalStateException.
 */
package cylanix.com.erhbiq.util.image;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileNameUtils {
    /**
     * Shared by all callers; incrementAndGet gives each call in this process a distinct number, so
     * two names made within the same second still differ.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    private FileNameUtils() {
    }

    /** A new file name, without extension, that no earlier call gave. */
    public static String createFileName() {
        // Locale.US keeps the date digits ASCII whatever the device locale; the result has the
        // shape IMG_yyyyMMdd_HHmmss_N, with N the counter value.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + "_" + counter.incrementAndGet();
    }

    public static void copy(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream, and only the bytes read in this round are
            // written, because the last chunk may not fill the buffer.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Both streams are already closed by try-with-resources when this runs, and a missing
            // source file also lands here as a FileNotFoundException.
            throw new IllegalStateException(e);
        }
    }
}
