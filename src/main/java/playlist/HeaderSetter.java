/*
 * Takes the four header values found by M3uParser.parseHeaders and stores each non-null one into
 * ObjectRef holders shared with M3uParser.parse, which reads them when it emits a channel. Both
 * mode branches make the same assignments, so the mode chosen by the caller does not change the
 * result.
 */
package playlist;

import kotlin.jvm.internal.Ref;

public final class HeaderSetter {
    public final int mode;
    /**
     * These holders are the parser's own, so a write here is seen by the next channel the parser
     * builds.
     */
    public final Ref.ObjectRef<String> userAgent;
    public final Ref.ObjectRef<String> referrer;
    public final Ref.ObjectRef<String> origin;
    public final Ref.ObjectRef<String> cookie;

    public HeaderSetter(Ref.ObjectRef<String> userAgentHolder, Ref.ObjectRef<String> referrerHolder, Ref.ObjectRef<String> originHolder, Ref.ObjectRef<String> cookieHolder, int mode) {
        this.mode = mode;
        this.userAgent = userAgentHolder;
        this.referrer = referrerHolder;
        this.origin = originHolder;
        this.cookie = cookieHolder;
    }

    public final void setHeaders(String newUserAgent, String newReferrer, String newOrigin, String newCookie) {
        switch (this.mode) {
            case 0:
                HeaderSetter headerSetter = this;
                // A null argument means the header was absent, so a value set earlier, for example
                // by an #EXTVLCOPT line, is kept.
                if (newUserAgent != null) {
                    headerSetter.userAgent.element = newUserAgent;
                }
                if (newReferrer != null) {
                    headerSetter.referrer.element = newReferrer;
                }
                if (newOrigin != null) {
                    headerSetter.origin.element = newOrigin;
                }
                if (newCookie != null) {
                    headerSetter.cookie.element = newCookie;
                }
                break;
            default:
                HeaderSetter headerSetter2 = this;
                if (newUserAgent != null) {
                    headerSetter2.userAgent.element = newUserAgent;
                }
                if (newReferrer != null) {
                    headerSetter2.referrer.element = newReferrer;
                }
                if (newOrigin != null) {
                    headerSetter2.origin.element = newOrigin;
                }
                if (newCookie != null) {
                    headerSetter2.cookie.element = newCookie;
                }
                break;
        }
    }
}
