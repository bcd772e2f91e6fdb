package app.usecase

import app.network.UseCaseParams

/** Params of a fetch that fails at once with [error] (no connection). */
class FailedParams(val error: Throwable) : UseCaseParams("")
