package d;

import javax.annotation.Nullable;

/**
 * Content of a request.
 */
public abstract class b0 {

    /**
     * The reported length comes from the content object itself.
     */
    public static b0 c(@Nullable final v contentType, final e.f_2 content) {
        return new b0() {
            @Override
            @Nullable
            public v b() {
                return contentType;
            }

            @Override
            public long a() {
                return content.o();
            }

            @Override
            public void f(e.d_2 sink) {
                sink.g(content);
            }
        };
    }

    public static b0 d(@Nullable final v contentType, final byte[] content) {
        // Sends the whole array: offset 0 and content.length bytes.
        return e(contentType, content, 0, content.length);
    }

    public static b0 e(@Nullable final v contentType, final byte[] content, final int offset, final int byteCount) {
        // Must come before the next line, which reads content.length.
        if (content == null) throw new NullPointerException("content == null");
        d.g0.c_2.b(content.length, offset, byteCount);
        // The array is captured without a copy, so changes made to it before writing show up in
        // the output.
        return new b0() {
            @Override
            @Nullable
            public v b() {
                return contentType;
            }

            @Override
            public long a() {
                // Length is byteCount, not the array size: with a 10-byte array, offset 2 and
                // byteCount 5, it is 5.
                return byteCount;
            }

            @Override
            public void f(e.d_2 sink) {
                sink.e(content, offset, byteCount);
            }
        };
    }

    @Nullable
    public abstract v b();

    /**
     *  value is -1 if unknown.
     */
    public long a() {
        return -1;
    }

    public abstract void f(e.d_2 bufferedSink);
}
