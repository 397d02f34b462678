/*
 * Runs package d's body classes on real Okio buffers. The request body's size and written bytes
 * must follow the given offset and count, and an out-of-range slice must throw. The response
 * body's reader must decode by the content type's charset, default to UTF-8 while skipping a byte
 * order mark, and fail after close.
 */
package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okio.Buffer;
import okio.ByteString;

import org.junit.Test;

/** Package d's request and response bodies on the real OkHttp / Okio types. */
public class BodiesTest {
    @Test
    public void requestBodyWritesItsBytes() throws IOException {
        MediaType text = MediaType.parse("text/plain");
        byte[] bytes = "0123456789".getBytes(StandardCharsets.US_ASCII);
        // Offset 2 and count 5 of "0123456789" select "23456".
        d.b0 part = d.b0.e(text, bytes, 2, 5);
        assertEquals(5, part.a());
        Buffer sink = new Buffer();
        part.f(sink);
        assertEquals("23456", sink.readUtf8());
        d.b0 whole = d.b0.c(text, ByteString.encodeUtf8("УСПД"));
        // Four Cyrillic letters take two UTF-8 bytes each, so 8 bytes.
        assertEquals(8, whole.a());
        try {
            // Offset 8 plus count 5 goes past the array's 10 bytes.
            d.b0.e(text, bytes, 8, 5);
            fail("offset and count past the end");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void responseBodyReadsWithItsCharset() throws IOException {
        // windows-1251 stores one byte per letter, so five bytes.
        byte[] cp = "Архив".getBytes("windows-1251");
        d.d0 body = d.d0.t(MediaType.parse("text/plain; charset=windows-1251"), cp);
        assertEquals(5, body.i());
        Reader reader = body.b();
        char[] chars = new char[16];
        assertEquals("Архив", new String(chars, 0, reader.read(chars, 0, 16)));
        // no content type: UTF-8, and a byte order mark is skipped
        byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'o', 'k'};
        Reader utf8 = d.d0.t(null, bom).b();
        assertEquals("ok", new String(chars, 0, utf8.read(chars, 0, 16)));
        // A read after close must throw IOException.
        reader.close();
        try {
            reader.read(chars, 0, 1);
            fail("read after close");
        } catch (IOException expected) {
        }
    }
}
