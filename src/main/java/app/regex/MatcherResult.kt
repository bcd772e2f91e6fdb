package app.regex

/** A regular-expression match (= kotlin's MatchResult); matcher.group() is the matched text. */
typealias MatcherResult = MatchResult

val MatchResult.matcher: MatchResult get() = this

fun MatchResult.group(): String = value
