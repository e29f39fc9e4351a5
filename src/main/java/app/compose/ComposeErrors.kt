package app.compose

object ComposeErrors {
    @JvmStatic
    fun stateError(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun runtimeError(message: String): Nothing = throw IllegalStateException(message)
}
