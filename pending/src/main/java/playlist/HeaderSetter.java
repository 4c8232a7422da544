/*
 * Takes the four header values found by M3uParser.parseHeaders and stores each non-null one into
 * ValueHolder objects shared with M3uParser.parse, which reads them when it emits a channel. Both
 * mode branches make the same assignments, so the mode chosen by the caller does not change the
 * result.
 */
package playlist;

import callbacks.HeaderProvider;

import runtime.BaseHeaders;
import runtime.ValueHolder;

public final class HeaderSetter extends BaseHeaders implements HeaderProvider {
    public final int mode;
    /**
     * These holders are the parser's own, so a write here is seen by the next channel the parser
     * builds.
     */
    public final ValueHolder userAgent;
    public final ValueHolder referrer;
    public final ValueHolder origin;
    public final ValueHolder cookie;

    public HeaderSetter(ValueHolder userAgentHolder, ValueHolder referrerHolder, ValueHolder originHolder, ValueHolder cookieHolder, int i) {
        super(4);
        this.mode = i;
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
                    headerSetter.userAgent.value = newUserAgent;
                }
                if (newReferrer != null) {
                    headerSetter.referrer.value = newReferrer;
                }
                if (newOrigin != null) {
                    headerSetter.origin.value = newOrigin;
                }
                if (newCookie != null) {
                    headerSetter.cookie.value = newCookie;
                }
                break;
            default:
                HeaderSetter headerSetter2 = this;
                if (newUserAgent != null) {
                    headerSetter2.userAgent.value = newUserAgent;
                }
                if (newReferrer != null) {
                    headerSetter2.referrer.value = newReferrer;
                }
                if (newOrigin != null) {
                    headerSetter2.origin.value = newOrigin;
                }
                if (newCookie != null) {
                    headerSetter2.cookie.value = newCookie;
                }
                break;
        }
    }
}
