package app.http

/** What a claim registration or a display-id lookup came to. */
sealed interface DisplayIdResult

/** What a display-id validation request came to. */
sealed interface ValidationResult

/** A valid answer: the display id it carries (registration), and its HTTP status. */
class Success(@JvmField val data: String?, @JvmField val httpCode: Int) : DisplayIdResult, ValidationResult {
    /**
     * For answers that carry no display id.
     */
    constructor(httpCode: Int) : this(null, httpCode)
    /**
     * A parsed display id is recorded as HTTP 200.
     */
    constructor(data: String) : this(data, 200)
}

/**
 * Only a DisplayIdResult. Validation failures use ValidationError.
 */
class Failure(@JvmField val message: String) : DisplayIdResult

/** An invalid id or a failed request; httpCode is null when no status came back. */
class ValidationError(@JvmField val message: String, @JvmField val httpCode: Int?) : ValidationResult
