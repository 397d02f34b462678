package d;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

public abstract class d0 implements Closeable {

    private Reader b;

    private Charset h() {
        okhttp3.MediaType contentType = p();
        // With no content type, the fallback charset is used directly; otherwise the fallback is
        // passed along with the content type.
        return contentType != null ? contentType.charset(okhttp3.internal.Util.UTF_8) : okhttp3.internal.Util.UTF_8;
    }

    @Nullable
    public abstract okhttp3.MediaType p();

    public abstract long i();
    public abstract okio.BufferedSource u();

    public final Reader b() {
        Reader r = b;
        // Created once and cached, so repeated calls return the same reader and keep its position.
        return r != null ? r : (b = new b_2(u(), h()));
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

    /**
     * The bytes are written into a new buffer; the length is content.length.
     */
    public static d0 t(@Nullable okhttp3.MediaType contentType, byte[] content) {
        okio.Buffer buffer = new okio.Buffer();
        buffer.write(content);
        return r(contentType, content.length, buffer);
    }

    @Override
    public void close() {
        okhttp3.internal.Util.closeQuietly(u());
    }

    /**
     * Reader that picks its charset on the first read, so creating it consumes nothing from the
     * source.
     */
    static final class b_2 extends Reader {

        private final okio.BufferedSource b;
        private final Charset c;
        private boolean d_4;
        private Reader e;

        b_2(okio.BufferedSource source, Charset charset) {
            this.b = source;
            this.c = charset;
        }

        @Override
        public void close() throws IOException {
            d_4 = true;
            // Closing the inner reader also closes the source stream below it; the source is
            // closed directly only when no read has happened yet.
            if (e != null) {
                e.close();
            } else {
                b.close();
            }
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            // Any read after close fails, even if the inner reader was never created.
            if (d_4) throw new IOException("Stream closed");
            Reader roof = e;
            if (roof == null) {
                Charset charset = okhttp3.internal.Util.bomAwareCharset(b, c);
                e = roof = new InputStreamReader(b.inputStream(), charset);
            }
            return roof.read(cbuf, off, len);
        }
    }
}
