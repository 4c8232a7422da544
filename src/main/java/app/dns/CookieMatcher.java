package app.dns;

import kotlin.jvm.functions.Function1;

import okhttp3.Cookie;

/** Matches a stored cookie with the new cookie's name, domain and path, so the new one replaces it. */
public final class CookieMatcher implements Function1<Cookie, Boolean> {
    public final int mode;
    public final Cookie cookie;

    public CookieMatcher(int mode, Cookie cookie) {
        this.mode = mode;
        this.cookie = cookie;
    }

    @Override
    public Boolean invoke(Cookie stored) {
        return stored.name().equals(cookie.name()) && stored.domain().equals(cookie.domain())
                && stored.path().equals(cookie.path());
    }
}
