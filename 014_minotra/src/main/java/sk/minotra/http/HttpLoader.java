/*
 * Opens one HTTP GET connection at a time, reads its whole response body as trimmed UTF-8 text,
 * and closes it. Callers go through open, then readBody, then close. open returns null while
 * another open is running or while an earlier connection has not yet been cleared by close.
 * IOExceptions are rethrown unchecked through rethrow, so none of the public methods declares
 * them.
 */
package sk.minotra.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpLoader {

    private byte[] readBuffer = new byte[255];
    public HttpConnection connection = null;
    private Boolean opening = new Boolean(false);

    public final HttpConnection open(String url) {
        synchronized (opening) {
            // A non-null connection also blocks a new open, so close must succeed and clear it
            // before the next call.
            if (opening || connection != null) {
                return null;
            }
            opening = new Boolean(true);
        }
        try {
            connection = (HttpConnection) Connector.open(url);// throws IOException
            connection.setRequestMethod(HttpConnection.GET);
            connection.setRequestProperty("Content-Encoding", "UTF-8");
            connection.setRequestProperty("Connection", "close");
        } catch (IOException e) {
            throw rethrow(e);
        } finally {

            // Runs on both success and failure, so a failed open does not block later attempts
            // through this flag.
            opening = new Boolean(false);
        }


        return connection;
    }

    public final String readBody() {

        InputStream i = null;
        try {
            i = ((InputConnection) connection).openInputStream();
            // getLength gives -1 when the length is unknown. The loop below then reads in chunks
            // the size of readBuffer, so a 600-byte body arrives as 255, 255 and 90 bytes.
            int length = (int) ((ContentConnection) connection).getLength();
            if (length != -1) {
                byte[] incomingData = new byte[length];
                // readFully throws EOFException, an IOException that is rethrown, if the stream
                // ends before length bytes arrive.
                new java.io.DataInputStream(i).readFully(incomingData);

                return new String(incomingData, "UTF-8").trim();

            } else {
                ByteArrayOutputStream tmp = new ByteArrayOutputStream();
                int bytesRead = 0;
                while ((bytesRead = i.read(readBuffer)) != -1) {
                    tmp.write(readBuffer, 0, bytesRead);
                }
                return new String(tmp.toByteArray(), "UTF-8").trim();
            }
        } catch (IOException e) {
            throw rethrow(e);
        } finally {
            try {
                // i is still null if openInputStream threw, and the resulting exception is
                // swallowed here.
                i.close();
            } catch (Exception e) {
            }
        }
    }

    public final void close() {
        try {
            connection.close();
            // This is reached only if close did not throw; otherwise connection stays set and open
            // keeps returning null.
            connection = null;
        } catch (Exception e) {
        }
    }

    // Throws a checked exception without declaring it in the caller's signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged. The return type lets callers write throw rethrow(e), so the compiler sees
        // that the method ends there.
        throw (T) thrown;
    }
}
