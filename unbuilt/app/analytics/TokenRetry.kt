package app.analytics

/**
 * Retries a token refresh only for errors that isRetryableTokenError accepts.
 */
suspend fun tokenRetry(tokenProvider: TokenProvider) = BackoffRetry.retryWithBackoff(
    isRetryable = TokenProvider.Companion::isRetryableTokenError) { EventUploader.refreshToken(tokenProvider) }
