/*
 * Fetches an access token, retrying with backoff (three retries by default) only on errors
 * TokenProvider marks as retryable.
 */
package app.analytics

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun tokenRetry(tokenProvider: TokenProvider) = BackoffRetry.retryWithBackoff(
    isRetryable = TokenProvider.Companion::isRetryableTokenError) { suspendCoroutineUninterceptedOrReturn<String> { EventUploader.refreshToken(tokenProvider, it) } }
