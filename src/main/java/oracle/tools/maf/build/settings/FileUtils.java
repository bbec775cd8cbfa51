/*
 * Static file helpers with no shared state: testing whether a URL's path names an existing file,
 * closing a stream without letting a close failure escape, writing a string to a file, and
 * deleting a file. Each method works alone, so they can be called in any order.
 */
package oracle.tools.maf.build.settings;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.logging.Logger;

public class FileUtils
{

    public static boolean doesUrlResourceExist(String urlSpec) throws MalformedURLException,
                                                                      UnsupportedEncodingException {
        // Null or empty input returns false without building a URL; any other spec must parse as a
        // URL or a MalformedURLException escapes. The path is percent-decoded first, so
        // "file:/a%20b/x.xml" is checked as the file "/a b/x.xml".
        boolean resourceExists = false;
        if (urlSpec != null && urlSpec.length() > 0) {
            URL fileUrl = new URL(urlSpec);
            String path = URLDecoder.decode(fileUrl.getPath(), "UTF-8");
            File file = new File(path);
            resourceExists = file.exists();
        }
        return resourceExists;
    }

    /**
     * Closing never throws. A failure is logged as a warning that carries only the exception
     * message, or it is printed as a stack trace when no logger is given.
     */
    public static void closeStream(Closeable closeable, Logger logger) {
        if (null != closeable) {
            try {
                // most input or output streams implement closeable
                closeable.close();
            } catch (IOException ioe) {
                if (null != logger) {
                    logger.warning(MessageFormat.format("Failed to free a stream resource. Exception = {0}.",
                                                        ioe.getMessage()));
                } else {
                    ioe.printStackTrace();
                    // no need to rethrow because we are closing
                }
            }
        }
    }

    /**
     * Writes the string as UTF-8, replacing the file, and creates the parent folder when it is
     * missing.
     */
    public static void writeStringToFile(String contents, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(contents);
        }
    }

    /**
     * Removes the file when it exists.
     */
    public static void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

}
