package app.dns;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The stream cookie store: cookies kept per host, and the cookie jar that the streaming client
 * (HttpClientFactory.DEFAULT_CLIENT) reads and writes them through.
 */
public final class StreamCookies {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    public static final DnsHelper jar = new DnsHelper();

    private StreamCookies() {
    }
}
