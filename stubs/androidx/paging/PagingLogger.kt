// Stand-in for paging-common's Android-only PagingLogger, which logs through android.util.Log.
// This one never logs.
package androidx.paging

object PagingLogger {
    /**
     * Always false here; on Android this consults Log.isLoggable.
     */
    fun isLoggable(level: Int): Boolean = false

    fun log(level: Int, message: String, tr: Throwable? = null) = Unit
}
