/*
 * Request content described by three methods: b gives the nullable media type, a gives the byte
 * length or -1 when it is unknown, and f writes the bytes into a sink. Factory c wraps a
 * ByteString. Factory e wraps a slice of a byte array after checking its bounds, and d passes a
 * whole array to e.
 */
package d;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Content of a request.
 */
public abstract class b0 {

    public static b0 c(@Nullable final okhttp3.MediaType contentType, final okio.ByteString content) {
        return new b0() {
            @Override
            @Nullable
            public okhttp3.MediaType b() {
                return contentType;
            }

            @Override
            public long a() {
                return content.size();
            }

            @Override
            public void f(okio.BufferedSink sink) throws IOException {
                sink.write(content);
            }
        };
    }

    public static b0 d(@Nullable final okhttp3.MediaType contentType, final byte[] content) {
        return e(contentType, content, 0, content.length);
    }

    public static b0 e(@Nullable final okhttp3.MediaType contentType, final byte[] content, final int offset, final int byteCount) {
        // The check runs before content.length is touched, so a null array fails with a named
        // message.
        if (content == null) throw new NullPointerException("content == null");
        // This rejects a slice that falls outside the array. For an array of length 10, offset 4
        // with count 6 passes, but count 7 throws.
        okhttp3.internal.Util.checkOffsetAndCount(content.length, offset, byteCount);
        return new b0() {
            @Override
            @Nullable
            public okhttp3.MediaType b() {
                return contentType;
            }

            @Override
            public long a() {
                // Reports the slice size, not the array length.
                return byteCount;
            }

            @Override
            public void f(okio.BufferedSink sink) throws IOException {
                sink.write(content, offset, byteCount);
            }
        };
    }

    @Nullable
    public abstract okhttp3.MediaType b();

    /**
     *  value is -1 if unknown.
     */
    public long a() {
        return -1;
    }

    public abstract void f(okio.BufferedSink bufferedSink) throws IOException;
}
