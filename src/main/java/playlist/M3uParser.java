/*
 * Reads an M3U playlist line by line and turns each stream URL into a Channel, using metadata from
 * the lines before it. An #EXTINF line sets the pending name, group and logo, while #EXTVLCOPT and
 * #KODIPROP lines set pending headers and license data. A line not starting with '#' is taken as
 * the URL: it emits a channel if it qualifies and then clears all pending state. Headers travel
 * through ObjectRef holders that HeaderSetter writes into, so parseHeaders updates the same
 * pending values the loop reads.
 */
package playlist;

import com.mellelia.aurastream.data.model.Channel;

import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class M3uParser {
    /**
     * Each pattern captures one quoted attribute value; an attribute missing from the line gives
     * no match rather than an error.
     */
    public static final Pattern logoPattern = Pattern.compile("tvg-logo=\"([^\"]*)\"");
    public static final Pattern groupTitlePattern = Pattern.compile("group-title=\"([^\"]*)\"");
    public static final Pattern tvgNamePattern = Pattern.compile("tvg-name=\"([^\"]*)\"");

    public static ArrayList<Channel> parse(InputStream inputStream) throws IOException {
        ArrayList<Channel> channels = new ArrayList<>();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8));
        Ref.ObjectRef<String> userAgent = new Ref.ObjectRef<>();
        Ref.ObjectRef<String> referrer = new Ref.ObjectRef<>();
        Ref.ObjectRef<String> origin = new Ref.ObjectRef<>();
        Ref.ObjectRef<String> cookie = new Ref.ObjectRef<>();
        // These hold the pending metadata for the next URL line; group starts at "Umum" and
        // returns to it after every URL.
        String name = "";
        String group = "Umum";
        String logo = null;
        String licenseType = null;
        String licenseKey = null;
        while (true) {
            String line = bufferedReader.readLine();
            if (line == null) {
                // At end of input all collected channels are returned; a trailing #EXTINF with no
                // URL line after it is dropped.
                return channels;
            }
            String trimmed = StringsKt.trim((CharSequence) line).toString();
            if (trimmed.length() != 0) {
                if (StringsKt.startsWith(trimmed, "#EXTINF:", true)) {
                    Matcher logoMatcher = logoPattern.matcher(trimmed);
                    String logoMatch = logoMatcher.find() ? logoMatcher.group(1) : null;
                    String logoValue = logoMatch != null ? StringsKt.trim((CharSequence) logoMatch).toString() : null;
                    // An empty logo counts as missing, so the channel gets null rather than an
                    // empty string.
                    if (logoValue == null || logoValue.length() == 0) {
                        logoValue = null;
                    }
                    Matcher groupMatcher = groupTitlePattern.matcher(trimmed);
                    String groupMatch = groupMatcher.find() ? groupMatcher.group(1) : null;
                    String groupValue = groupMatch != null ? StringsKt.trim((CharSequence) groupMatch).toString() : null;
                    if (groupValue == null) {
                        groupValue = "Umum";
                    }
                    if (groupValue.length() == 0) {
                        groupValue = "Umum";
                    }
                    Matcher nameMatcher = tvgNamePattern.matcher(trimmed);
                    String nameMatch = nameMatcher.find() ? nameMatcher.group(1) : null;
                    String nameValue = nameMatch != null ? StringsKt.trim((CharSequence) nameMatch).toString() : null;
                    // The title is the text after the last comma; no comma, or a comma at the very
                    // end, gives an empty title. For '#EXTINF:-1 group-title="News",My TV' the
                    // title is "My TV" and the group is "News".
                    int commaIndex = trimmed.lastIndexOf(',');
                    String title = (commaIndex == -1 || commaIndex >= trimmed.length() - 1) ? "" : StringsKt.trim((CharSequence) trimmed.substring(commaIndex + 1)).toString();
                    // The name falls back from tvg-name to the title, and then to a "Channel "
                    // label numbered one past the channels accepted so far.
                    if (nameValue == null || nameValue.length() == 0) {
                        if (title.length() > 0) {
                            nameValue = title;
                        } else {
                            nameValue = "Channel " + (channels.size() + 1);
                        }
                    }
                    name = nameValue;
                    group = groupValue;
                    logo = logoValue;
                    // Headers and license values are not touched here, so any given before the
                    // #EXTINF line still apply to the URL that follows.
                    continue;
                }
                if (StringsKt.startsWith(trimmed, "#EXTVLCOPT:http-user-agent=", true)) {
                    // Each substring offset equals its prefix length, e.g. 27 for the user-agent
                    // prefix; one layer of double quotes and then of single quotes is stripped.
                    userAgent.element = StringsKt.removeSurrounding(StringsKt.removeSurrounding(StringsKt.trim((CharSequence) trimmed.substring(27)).toString(), "\""), "'");
                } else if (StringsKt.startsWith(trimmed, "#EXTVLCOPT:http-referrer=", true)) {
                    referrer.element = StringsKt.removeSurrounding(StringsKt.removeSurrounding(StringsKt.trim((CharSequence) trimmed.substring(25)).toString(), "\""), "'");
                } else if (StringsKt.startsWith(trimmed, "#EXTVLCOPT:http-referer=", true)) {
                    // Both referrer spellings feed the same holder, so whichever line comes last
                    // wins.
                    referrer.element = StringsKt.removeSurrounding(StringsKt.removeSurrounding(StringsKt.trim((CharSequence) trimmed.substring(24)).toString(), "\""), "'");
                } else if (StringsKt.startsWith(trimmed, "#EXTVLCOPT:http-origin=", true)) {
                    origin.element = StringsKt.removeSurrounding(StringsKt.removeSurrounding(StringsKt.trim((CharSequence) trimmed.substring(23)).toString(), "\""), "'");
                } else if (StringsKt.startsWith(trimmed, "#KODIPROP:inputstream.adaptive.stream_headers=", true)) {
                    // A stream header list can set any of the four holders, including cookie,
                    // which has no #EXTVLCOPT form here.
                    parseHeaders(StringsKt.trim((CharSequence) trimmed.substring(46)).toString(), new HeaderSetter(userAgent, referrer, origin, cookie, 0));
                } else if (StringsKt.startsWith(trimmed, "#KODIPROP:inputstream.adaptive.license_type=", true)) {
                    licenseType = StringsKt.trim((CharSequence) trimmed.substring(44)).toString();
                } else if (StringsKt.startsWith(trimmed, "#KODIPROP:inputstream.adaptive.license_key=", true)) {
                    licenseKey = StringsKt.trim((CharSequence) trimmed.substring(43)).toString();
                } else if (!StringsKt.startsWith(trimmed, "#", false)) {
                    // text after a '|' following the URL carries inline headers
                    int pipeIndex = trimmed.indexOf('|');
                    String url;
                    // Headers after the '|' are applied before the channel is built, so they
                    // override earlier #EXTVLCOPT values for this URL.
                    if (pipeIndex != -1) {
                        String urlPart = StringsKt.trim((CharSequence) trimmed.substring(0, pipeIndex)).toString();
                        String headerPart = StringsKt.trim((CharSequence) trimmed.substring(pipeIndex + 1)).toString();
                        url = urlPart;
                        parseHeaders(headerPart, new HeaderSetter(userAgent, referrer, origin, cookie, 1));
                    } else {
                        url = trimmed;
                    }
                    // Only these four schemes count as streams; a URL line with another scheme, or
                    // one that is filtered out, still clears the pending state below.
                    boolean isStream = StringsKt.startsWith(url, "http://", true) || StringsKt.startsWith(url, "https://", true) || StringsKt.startsWith(url, "rtmp://", true) || StringsKt.startsWith(url, "rtsp://", true);
                    // Entries whose name contains "donasi" or whose URL contains "awal.mp4" are
                    // skipped.
                    boolean skipped = StringsKt.contains(name, "donasi", true) || StringsKt.contains(url, "awal.mp4", true);
                    if (isStream && !skipped) {
                        // Numbering counts only accepted channels, so skipped lines leave no gaps.
                        int number = channels.size() + 1;
                        if (name.length() <= 0) {
                            name = "Channel " + number;
                        }
                        // The id is random, so parsing the same playlist twice yields different
                        // ids.
                        String id = UUID.randomUUID().toString();
                        String userAgentValue = userAgent.element;
                        String referrerValue = referrer.element;
                        String originValue = origin.element;
                        String cookieValue = cookie.element;
                        channels.add(new Channel(id, name, group, logo, url, userAgentValue, referrerValue, originValue, cookieValue, licenseType, licenseKey, number, false, false, false, null, null, null, null));
                    }
                    // Resetting after every URL line keeps headers, license data and names from
                    // leaking into the next entry.
                    userAgent.element = null;
                    referrer.element = null;
                    origin.element = null;
                    cookie.element = null;
                    logo = null;
                    licenseType = null;
                    licenseKey = null;
                    group = "Umum";
                    name = "";
                }
            }
        }
    }

    public static void parseHeaders(String headers, HeaderSetter headerSetter) {
        String userAgent = null;
        String referrer = null;
        String origin = null;
        String cookie = null;
        for (String part : (List<String>) StringsKt.split(headers, new String[]{"|", "&"}, false, 0)) {
            int equalsIndex = part.indexOf('=');
            // Only the first '=' splits a part, so a value may itself contain '='.
            if (equalsIndex > 0) {
                String key = StringsKt.trim((CharSequence) part.substring(0, equalsIndex)).toString().toLowerCase(Locale.ROOT);
                String value = StringsKt.removeSurrounding(StringsKt.removeSurrounding(StringsKt.trim((CharSequence) part.substring(equalsIndex + 1)).toString(), "\""), "'");
                if (value.length() != 0) {
                    switch (key) {
                        case "user-agent":
                            userAgent = value;
                            break;
                        case "referer":
                            referrer = value;
                            break;
                        case "http-origin":
                            origin = value;
                            break;
                        case "referrer":
                            referrer = value;
                            break;
                        case "http-user-agent":
                            userAgent = value;
                            break;
                        case "http-referer":
                            referrer = value;
                            break;
                        case "http-referrer":
                            referrer = value;
                            break;
                        case "cookie":
                            cookie = value;
                            break;
                        case "origin":
                            origin = value;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Keys that were not found stay null, which the setter treats as leaving the current value
        // in place.
        headerSetter.setHeaders(userAgent, referrer, origin, cookie);
    }
}
