/*
 * Loads channel lists and per-channel play payloads from a remote API, and keeps recent channels,
 * a cached channel bundle and an in-memory play cache on the device. Both network paths follow one
 * pattern: build a request with DnsHelper headers, run it on apiHttpClient, parse the JSON with
 * gson, and on an I/O failure evict the host's cached DNS entry and try once more. The
 * Continuation-taking methods move their work to Dispatchers.IO, while fetchChannels and
 * resolvePlayPayload block on the network themselves. lastHttpStatus is shared by all calls and
 * holds the last response code, or 0 after an exception.
 */
package com.mellelia.aurastream.data.repository;

import httpbody.ResponseBody;

import format.FormatUtils;

import app.dns.DnsHelper;
import app.dns.DohResolver;
import app.dns.LegacyTlsSupport;

import lang.LazyValue;
import lang.ValuePair;

import collections.CollectionUtils;
import collections.EmptyLists;
import collections.ListUtils;
import collections.MapUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bumptech.glide.d_2;
import com.google.gson.reflect.TypeToken;
import com.mellelia.aurastream.data.model.Channel;

import coroutines.Continuation;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import json.JsonCodec;

import net.Request;

import sets.SetBuilders;

import text.StringChecks;
import text.StringTrim;
import text.TextCharsets;

import dispatch.BuildersKt;
import dispatch.Dispatchers;

import http.MediaTypes;
import http.HttpUrl;
import http.ClientBuilder;
import http.OkHttpClient;
import http.Response;

import httpcall.HttpUrlBuilder;
import httpcall.RealCall;

import requests.RequestBuilder;

public final class PlaylistRepository {
   public final Context context;
   public final SharedPreferences prefs;
   public final JsonCodec gson;
   public final File cachedPlaylistFile;
   public final File cachedChannelsFile;
   public final File cachedMetadataFile;
   /**
    * Both lazy values are read with getValue() on every request and go into the DnsHelper headers
    * together with the package name.
    */
   public final LazyValue deviceId;
   public final LazyValue appCertSha256;
   /**
    * All API requests in this class run on this client; httpClient below is a separately
    * configured instance.
    */
   public final LazyValue apiHttpClient;
   public final OkHttpClient httpClient;
   public List channels;
   public static final PlaylistRepository$Companion Companion = new PlaylistRepository$Companion(null);
   public static final LinkedHashMap categoryMap;
   public static final Set quranTitles;
   public static volatile PlaylistRepository instance;
   /**
    * Maps a channel id to a CachedPlayEntry holding the payload and its absolute expiry time; a
    * concurrent map lets parallel resolves on the IO dispatcher read and write it without a lock.
    */
   public final ConcurrentHashMap playCache;
   /**
    * Volatile so that a reader on another thread sees the status written by the most recent
    * request.
    */
   public volatile int lastHttpStatus;
   public long lastFetchMs;

   public PlaylistRepository(Context context) {
      this.context = context;
      // Mode 0 is Context.MODE_PRIVATE, so only this app can read these preferences.
      this.prefs = context.getSharedPreferences("aura_stream_prefs", 0);
      this.gson = new JsonCodec();
      this.cachedPlaylistFile = new File(context.getFilesDir(), "cached_playlist.m3u");
      this.cachedChannelsFile = new File(context.getFilesDir(), "cached_channels_bundle_v2.json");
      this.cachedMetadataFile = new File(context.getFilesDir(), "cached_channels_meta_v1.json");
      this.deviceId = d_2.F(new PlaylistRepository$deviceId$2(this));
      this.appCertSha256 = d_2.F(new PlaylistRepository$appCertSha256$2(this));
      this.apiHttpClient = d_2.F(PlaylistRepository$apiHttpClient$2.INSTANCE);
      LegacyTlsSupport tlsSupport = LegacyTlsSupport.INSTANCE;
      ClientBuilder builder = new ClientBuilder();
      TimeUnit unit = TimeUnit.SECONDS;
      // Connect fails after 5 s and an idle read after 10 s; retryOnConnectionFailure lets the
      // client itself retry a failed connection.
      builder.connectTimeout(5L, unit);
      builder.readTimeout(10L, unit);
      builder.retryOnConnectionFailure = true;
      tlsSupport.installSslSocketFactory(builder);
      this.httpClient = new OkHttpClient(builder);
      this.channels = EmptyLists.INSTANCE;
      this.playCache = new ConcurrentHashMap();
   }

   /**
    * Returns the parsed channel bundle, or null when the file is missing, unreadable, malformed,
    * has no channels, or is too old and allowStale is false.
    */
   public static final PlaylistRepository$CachedChannelsMetadata readCachedMetadata(PlaylistRepository repository, long nowMs, boolean allowStale) {
      File cacheFile = repository.cachedChannelsFile;
      PlaylistRepository$CachedChannelsMetadata meta = null;
      if (cacheFile.exists()) {
         try {
            String json = com.bumptech.glide.c_2.J(cacheFile, TextCharsets.UTF_8);
            PlaylistRepository$CachedChannelsMetadata cached = (PlaylistRepository$CachedChannelsMetadata)repository.gson.fromJson(json, PlaylistRepository$CachedChannelsMetadata.class);
            if (cached != null && !cached.getChannels().isEmpty()) {
               // Example: saved at 1000000 and read at 1600000 gives 600000 ms, which is inside
               // the window; a negative age, as after the clock moves back, is rejected unless
               // allowStale is set.
               long ageMs = nowMs - cached.getSavedAtMs();
               // Cached channels are fresh for 30 minutes unless stale data is allowed.
               if (allowStale || ageMs >= 0L && ageMs < 1800000L) {
                  meta = cached;
               }
            }
         } catch (Exception e) {
         }
      }

      return meta;
   }

   /**
    * Stores the channel at the front of the recents list in preferences, keeping at most 20
    * entries; any failure is swallowed and the stored list stays unchanged.
    */
   public final void saveRecent(Channel channel) {
      try {
         Channel sanitized = channel.sanitizedForStorage();
         ArrayList recents = ListUtils.toMutableList(this.getRecentChannels());
         // Removing matching entries before inserting at index 0 means re-saving a channel moves
         // it to the front instead of duplicating it.
         CollectionUtils.removeAllMatching(recents, new PlaylistRepository$saveRecent$1(sanitized));
         recents.add(0, sanitized);
         // Example: 20 stored channels plus a new one give 21, and take keeps the first 20,
         // dropping the oldest.
         List limitedRecents = ListUtils.take(20, recents);
         String json = this.gson.toJson(limitedRecents);
         this.prefs.edit().putString("recent_channels", json).apply();
      } catch (Exception e) {
      }

   }

   /**
    * Never returns null: a missing key, undecodable JSON or a null parse all yield the empty list.
    */
   public final List getRecentChannels() {
      List recents;
      try {
         String json = this.prefs.getString("recent_channels", (String)null);
         if (json == null) {
            return EmptyLists.INSTANCE;
         }

         // The anonymous subclass captures the generic list type, so gson can decode elements as
         // channels rather than plain maps.
         Type type = (new PlaylistRepository$getRecentChannels$type$1()).getType();
         recents = (List)this.gson.fromJsonType(json, TypeToken.get(type));
         if (recents != null) {
            return recents;
         }
      } catch (Exception e) {
      }

      recents = EmptyLists.INSTANCE;
      return recents;
   }

   /**
    * Blocking GET of baseUrl + path; returns the channel list only when the response is 2xx, has a
    * body, reports success and holds at least one channel, and null otherwise.
    */
   public final List fetchChannels(String baseUrl, String path) {
      RequestBuilder requestBuilder = new RequestBuilder();
      requestBuilder.url(baseUrl + path);
      requestBuilder.mediaType(MediaTypes.PLAIN);
      String deviceIdValue = (String)this.deviceId.getValue();
      String packageName = this.context.getPackageName();
      // The headers are computed from the request path, so the path passed here must be the one
      // actually requested.
      DnsHelper.addDohHeaders(requestBuilder, path, deviceIdValue, packageName, (String)this.appCertSha256.getValue());
      Request request = requestBuilder.build();
      HttpUrl url = null;
      try {
         HttpUrlBuilder urlBuilder = new HttpUrlBuilder();
         // The base URL is parsed only to learn the host for DNS eviction; an unparseable URL
         // leaves host null and does not stop the request.
         urlBuilder.parse(null, baseUrl);
         url = urlBuilder.build();
      } catch (IllegalArgumentException e) {
      }
      String host = url != null ? url.host : null;

      // Two attempts; an I/O failure evicts the host's cached DNS entry before retrying.
      for (int attempt = 0; attempt < 2; attempt++) {
         try {
            Response response = new RealCall((OkHttpClient)this.apiHttpClient.getValue(), request).execute();
            List result;
            try {
               this.lastHttpStatus = response.code;
               result = null;
               if (response.isSuccessful()) {
                  ResponseBody body = response.body;
                  if (body != null) {
                     String jsonString = body.string();
                     PlaylistRepository$ChannelsApiResponse apiResponse = (PlaylistRepository$ChannelsApiResponse)this.gson.fromJson(jsonString, PlaylistRepository$ChannelsApiResponse.class);
                     List fetched;
                     if (apiResponse != null) {
                        fetched = apiResponse.getChannels();
                     } else {
                        fetched = null;
                     }

                     if (fetched == null) {
                        fetched = EmptyLists.INSTANCE;
                     }

                     if (apiResponse != null && apiResponse.getSuccess() && !fetched.isEmpty()) {
                        result = fetched;
                     }
                  }
               }
            } catch (Throwable t) {
               android.support.v4.media.session.b_2.l(response, t);
               throw t;
            }

            android.support.v4.media.session.b_2.l(response, null);
            return result;
         } catch (Exception e) {
            // A non-I/O exception ends at once with null; an IOException evicts the host entry and
            // loops, and after the second IOException the loop ends and null is returned.
            this.lastHttpStatus = 0;
            if (!(e instanceof IOException)) {
               return null;
            }

            ConcurrentHashMap dnsCache = DohResolver.cache;
            DnsHelper.evictCached(host);
         }
      }

      return null;
   }

   /**
    * Runs the channel load on Dispatchers.IO and suspends the caller until it completes;
    * forceRefresh is passed through to that work.
    */
   public final Object getChannels(boolean forceRefresh, Continuation $completion) {
      return BuildersKt.withContext(Dispatchers.IO, new PlaylistRepository$getChannels$2(this, forceRefresh, null), $completion);
   }

   public final Object getCategories(Continuation $completion) {
      return BuildersKt.withContext(Dispatchers.IO, new PlaylistRepository$getCategories$2(this, null), $completion);
   }

   public final Object filterChannels(String query, String category, Continuation $completion) {
      return BuildersKt.withContext(Dispatchers.IO, new PlaylistRepository$filterChannels$2(this, query, category, null), $completion);
   }

   public final Object resolveChannelStream(Channel channel, boolean forceRefresh, Continuation $completion) {
      return BuildersKt.withContext(Dispatchers.IO, new PlaylistRepository$resolveChannelStream$2(this, channel, forceRefresh, null), $completion);
   }

   /**
    * Returns a play payload with a non-blank stream URL, from playCache while its entry has not
    * expired, otherwise from the play endpoint; returns null when the app check fails or no usable
    * payload arrives.
    */
   public static final PlaylistRepository$PlayStreamPayload resolvePlayPayload(PlaylistRepository repository, String channelId, String statsTag, boolean forceRefresh) {
      long now = System.currentTimeMillis();
      if (!forceRefresh) {
         PlaylistRepository$CachedPlayEntry cachedEntry = (PlaylistRepository$CachedPlayEntry)repository.playCache.get(channelId);
         // An entry counts as valid only while now is strictly before its expiry; at the exact
         // expiry millisecond it is refetched.
         if (cachedEntry != null && now < cachedEntry.getExpiresAtMs()) {
            return cachedEntry.getPayload();
         }
      } else {
         // A forced refresh drops the old entry first, so if the fetch fails the stale payload is
         // gone as well.
         repository.playCache.remove(channelId);
      }

      PlaylistRepository$PlayStreamPayload payload = null;
      // When this check fails no request is made and payload stays null, so the method returns
      // null.
      if (DnsHelper.isAllowedApp(repository.context)) {
         String baseUrl = StringTrim.trimEnd("https://streaming-api.example", '/');
         String encodedId;
         try {
            // Form encoding makes the id safe as one path segment; for example "a b/c" becomes
            // "a+b%2Fc", giving /api/v1/channels/a+b%2Fc/play.
            encodedId = URLEncoder.encode(channelId, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch only satisfies the checked exception.
            throw sneakyThrow(e);
         }
         String path = FormatUtils.join("/api/v1/channels/", encodedId, "/play");
         RequestBuilder requestBuilder = new RequestBuilder();
         requestBuilder.url(baseUrl + path);
         requestBuilder.mediaType(MediaTypes.PLAIN);
         String deviceIdValue = (String)repository.deviceId.getValue();
         String packageName = repository.context.getPackageName();
         DnsHelper.addDohHeaders(requestBuilder, path, deviceIdValue, packageName, (String)repository.appCertSha256.getValue());
         Request request = requestBuilder.build();
         HttpUrl url = null;
         try {
            HttpUrlBuilder urlBuilder = new HttpUrlBuilder();
            urlBuilder.parse(null, baseUrl);
            url = urlBuilder.build();
         } catch (IllegalArgumentException e) {
         }
         String host = url != null ? url.host : null;

         // Two attempts; an I/O failure evicts the host's cached DNS entry before retrying.
         for (int attempt = 0; attempt < 2; attempt++) {
            try {
               Response response = new RealCall((OkHttpClient)repository.apiHttpClient.getValue(), request).execute();
               PlaylistRepository$PlayStreamPayload result;
               try {
                  repository.lastHttpStatus = response.code;
                  result = null;
                  if (response.isSuccessful()) {
                     ResponseBody body = response.body;
                     if (body != null) {
                        String jsonString = body.string();
                        PlaylistRepository$PlayApiResponse apiResponse = (PlaylistRepository$PlayApiResponse)repository.gson.fromJson(jsonString, PlaylistRepository$PlayApiResponse.class);
                        PlaylistRepository$PlayStreamPayload channel = apiResponse != null ? apiResponse.getChannel() : null;
                        if (apiResponse != null && apiResponse.getSuccess() && channel != null) {
                           String streamUrl = channel.getStreamUrl();
                           if (streamUrl != null && !StringChecks.isBlank(streamUrl)) {
                              result = channel;
                           }
                        }
                     }
                  }
               } catch (Throwable t) {
                  android.support.v4.media.session.b_2.l(response, t);
                  throw t;
               }

               android.support.v4.media.session.b_2.l(response, null);
               payload = result;
               // Any completed response ends the loop, so a non-2xx status or an unusable body is
               // not retried; only I/O failures repeat.
               break;
            } catch (Exception e) {
               repository.lastHttpStatus = 0;
               if (!(e instanceof IOException)) {
                  break;
               }

               ConcurrentHashMap dnsCache = DohResolver.cache;
               DnsHelper.evictCached(host);
            }
         }
      }

      // Failures are never cached, so the next call for the same id tries the network again.
      if (payload == null) {
         return null;
      } else {
         // The lifetime comes from the companion and depends on both the channel id and statsTag;
         // the entry expires at now + ttl.
         long ttl = Companion.playCacheTtlMs$app_release(channelId, statsTag);
         // Prune expired entries once the cache grows past 200.
         if (repository.playCache.size() > 200) {
            Iterator iterator = repository.playCache.entrySet().iterator();

            while(iterator.hasNext()) {
               if (now >= ((PlaylistRepository$CachedPlayEntry)((Map.Entry)iterator.next()).getValue()).getExpiresAtMs()) {
                  iterator.remove();
               }
            }
         }

         repository.playCache.put(channelId, new PlaylistRepository$CachedPlayEntry(payload, now + ttl));
         return payload;
      }
   }

   /**
    * Delegates to the IO dispatcher with the flag fixed to false, so this path never forces a
    * refresh.
    */
   public static Object resolveFallbackChannelSource(PlaylistRepository repository, String channelName, Continuation $completion) {
      return BuildersKt.withContext(Dispatchers.IO, new PlaylistRepository$resolveFallbackChannelSource$2(repository, false, channelName, null), $completion);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // MOVIES and MOVIE both map to 4, so the eleven pairs fill eleven keys with ten distinct
      // values, kept in insertion order by the LinkedHashMap.
      ValuePair[] categoryPairs = {new ValuePair("EVENT", 0), new ValuePair("INDONESIA", 1), new ValuePair("SPORTS", 2), new ValuePair("KIDS", 3), new ValuePair("MOVIES", 4), new ValuePair("MOVIE", 4), new ValuePair("MUSIC", 5), new ValuePair("MALAYSIA", 6), new ValuePair("KNOWLEDGE", 7), new ValuePair("DAERAH", 8), new ValuePair("RELIGION", 9)};
      LinkedHashMap map = new LinkedHashMap(MapUtils.mapCapacity(11));
      for (int index = 0; index < 11; index++) {
         ValuePair pair = categoryPairs[index];
         map.put(pair.first, pair.second);
      }
      categoryMap = map;
      // Four spellings of the same title are listed, so any of them matches in a set lookup.
      quranTitles = SetBuilders.setOf(new String[]{"AL-QUR'AN", "AL'QUR'AN", "AL-QURAN", "MURATTAL 30 JUZ"});
   }
}
