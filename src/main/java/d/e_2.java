package d;

/**
 * Cloneable; the nested a_2 builds an instance from an okhttp3.Request.
 */
public interface e_2 extends Cloneable{

    void w(final okhttp3.Callback callback);

    void cancel();

    boolean b();

    interface a_2 {
        e_2 a(okhttp3.Request request);
    }
}
