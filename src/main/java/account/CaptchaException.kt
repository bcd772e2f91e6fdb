package account

/** The site answered with a captcha instead of the content. */
class CaptchaException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
