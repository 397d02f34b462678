/*
 * Response content that subclasses describe through p for the nullable media type, i for the
 * length and u for the byte source. b builds a BomAwareReader over u at most once and caches it.
 * The reader decodes with the charset from the media type, or with UTF-8. Factory r wraps an
 * existing source, t copies a byte array into a new buffer, and close closes the source quietly.
 */
package d;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

public abstract class d0 implements Closeable {

    private Reader reader;

    private Charset charset() {
        okhttp3.MediaType contentType = p();
        // A charset parameter in the media type wins, otherwise UTF-8 is used. "text/plain;
        // charset=ISO-8859-1" reads as ISO-8859-1, and "application/json" reads as UTF-8.
        return contentType != null ? contentType.charset(okhttp3.internal.Util.UTF_8) : okhttp3.internal.Util.UTF_8;
    }

    @Nullable
    public abstract okhttp3.MediaType p();

    public abstract long i();
    public abstract okio.BufferedSource u();

    public final Reader b() {
        Reader r = reader;
        // Caching makes repeated calls share one reader and one decoding position.
        return r != null ? r : (reader = new BomAwareReader(u(), charset()));
    }

    public static d0 r(@Nullable final okhttp3.MediaType contentType, final long contentLength, final okio.BufferedSource source) {
        if (source == null) throw new NullPointerException("source == null");
        return new d0() {
            @Override
            @Nullable
            public okhttp3.MediaType p() {
                return contentType;
            }

            @Override
            public long i() {
                return contentLength;
            }

            @Override
            public okio.BufferedSource u() {
                return source;
            }
        };
    }

    public static d0 t(@Nullable okhttp3.MediaType contentType, byte[] content) {
        okio.Buffer buffer = new okio.Buffer();
        buffer.write(content);
        return r(contentType, content.length, buffer);
    }

    @Override
    public void close() {
        okhttp3.internal.Util.closeQuietly(u());
    }

    static final class BomAwareReader extends Reader {

        private final okio.BufferedSource source;
        private final Charset charset;
        private boolean closed;
        private Reader delegate;

        BomAwareReader(okio.BufferedSource source, Charset charset) {
            this.source = source;
            this.charset = charset;
        }

        @Override
        public void close() throws IOException {
            // The flag is set first, so any later read throws "Stream closed" even when the close
            // below fails.
            closed = true;
            // Once a delegate exists, closing it also closes the input stream it reads from.
            // Before the first read, only the source itself is open.
            if (delegate != null) {
                delegate.close();
            } else {
                source.close();
            }
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            if (closed) throw new IOException("Stream closed");
            Reader reader = delegate;
            if (reader == null) {
                // The charset is decided at the first read. A byte order mark at the head of
                // source is consumed, and its charset replaces the given one.
                Charset charset = okhttp3.internal.Util.bomAwareCharset(source, this.charset);
                delegate = reader = new InputStreamReader(source.inputStream(), charset);
            }
            return reader.read(cbuf, off, len);
        }
    }
}
