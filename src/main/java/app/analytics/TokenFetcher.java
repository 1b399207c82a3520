/*
 * Fetches an access token from the provider's endpoint, reusing the provider's cached token until
 * its early expiry time. invokeSuspend first checks the cache under the provider's monitor, then
 * reads the endpoint id and type under stateLock. It POSTs an empty body with those as query
 * parameters and, on success, validates and caches the token. The network call blocks the running
 * thread, and neither lock is held during it or while the other is taken, matching how
 * TokenProvider.setEndpointId uses them.
 */
package app.analytics;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import android.util.Log;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class TokenFetcher extends SuspendLambda implements Function1<Object, Object> {

    public final TokenProvider tokenProvider;

    public TokenFetcher(TokenProvider tokenProvider, Continuation continuation) {
        super(1, continuation);
        this.tokenProvider = tokenProvider;
    }

    @Override
    public final Object invoke(Object obj) {
        Continuation continuation = (Continuation) obj;
        // Runs a fresh instance bound to the given continuation; the receiver only supplies
        // tokenProvider.
        return new TokenFetcher(tokenProvider, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        long expiresInSeconds, now;
        HttpUrl url;
        Request request;
        String responseBody;
        try {
            // A failure passed in as the resume value is thrown before any work.
            ResultKt.throwOnFailure(result);
            now = System.currentTimeMillis();
            TokenProvider provider = tokenProvider;
            String cachedToken;
            String endpointId, endpointType;
            synchronized (provider) {
                cachedToken = provider.cachedToken;
                // A null token, or a current time at or past expiresAt, forces a request; the
                // expiresAt of 0 left by setEndpointId always misses.
                if (cachedToken != null && now < provider.expiresAt) {
                    return cachedToken;
                }
            }
            provider = tokenProvider;
            synchronized (provider.stateLock) {
                endpointId = provider.endpointId;
                endpointType = provider.endpointType;
            }
            String effectiveEndpointId = endpointId;
            // Only an empty id becomes UNACTIVATED; a null id is passed on unchanged.
            if (endpointId != null) {
                if (endpointId.length() == 0) {
                    effectiveEndpointId = "UNACTIVATED";
                }
            }
            String endpointUrl = tokenProvider.endpointUrl;
            HttpUrl baseUrl = HttpUrl.get(endpointUrl);
            HttpUrl.Builder urlBuilder = baseUrl.newBuilder();

            urlBuilder.addQueryParameter("endpointId", effectiveEndpointId);
            // A missing endpoint type is sent as an empty parameter value.
            urlBuilder.addQueryParameter("endpointType", endpointType != null ? endpointType : "");
            url = urlBuilder.build();
            Log.e("TokenProvider", (new StringBuilder()).append("getToken url: ").append(url).toString());
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            byte[] body = new byte[0];
            // POST with an empty body and no content type.
            requestBuilder.method("POST", RequestBody.create(body, null));

            request = requestBuilder.build();
            Response networkResponse = tokenProvider.httpClient.newCall(request).execute();
            Throwable failure = null;
            try {
                ResponseBody responseBodyWrapper = networkResponse.body();
                responseBody = null;
                if (responseBodyWrapper != null) {
                    responseBody = responseBodyWrapper.string();
                }
                // A missing body is treated as empty text, so both the JSON parser and the error
                // message get a string.
                if (responseBody == null) {
                    responseBody = "";
                }
                if (networkResponse.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String token = jsonObject.optString("access_token");
                    // optString gives empty text and optInt gives -1 when a field is absent, so a
                    // missing field fails the check below.
                    int expiresIn = jsonObject.optInt("expires_in", -1);
                    Intrinsics.checkNotNull(token);
                    if (StringsKt.isBlank(token) || expiresIn <= 0) {
                        throw new IllegalStateException(
                                "Token response missing access_token or valid expires_in");
                    }
                    synchronized (tokenProvider) {
                        tokenProvider.cachedToken = token;
                        // Example: expires_in 3600 gives expiresAt = 3600 * 1000 + now - 20000 =
                        // now + 3,580,000 ms. An expires_in of 20 or less lands at or before now,
                        // so the next call fetches again. Doing the multiply in long avoids int
                        // overflow.
                        expiresInSeconds = expiresIn;
                        // Treat the token as expired 20 seconds early.
                        tokenProvider.expiresAt = expiresInSeconds * 1000L + System.currentTimeMillis() - 20000L;
                    }
                    return token;
                }
                // On a non-2xx reply the status and body go into the message, and the status goes
                // into HttpStatusException, so isRetryableTokenError treats 429 and 5xx as
                // retryable.
                String msg =
                        (new StringBuilder())
                                .append("Token request failed: HTTP ")
                                .append(networkResponse.code())
                                .append(" ")
                                .append(responseBody)
                                .toString();
                Log.e("TokenProvider", msg);
                throw new HttpStatusException(msg, networkResponse.code());
            } catch (Throwable e) {
                // The failure is kept so that closeFinally adds any error from closing the
                // response as suppressed rather than replacing the original.
                failure = e;
                throw e;
            } finally {
                CloseableKt.closeFinally(networkResponse, failure);
            }
        } catch (Throwable undeclared) {
            // Checked exceptions from the request leave unchanged through the same unchecked
            // rethrow used in EventUploader.
            throw rethrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
