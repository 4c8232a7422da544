package app.dns;

import kotlin.jvm.functions.Function1;

import okhttp3.Cookie;

/** Matches the stored cookies that have expired by nowMs, so that they are dropped before a load. */
public final class ExpiredCookieFilter implements Function1<Cookie, Boolean> {
    public final long nowMs;

    public ExpiredCookieFilter(long nowMs) {
        this.nowMs = nowMs;
    }

    @Override
    public Boolean invoke(Cookie cookie) {
        return cookie.expiresAt() < nowMs;
    }
}
