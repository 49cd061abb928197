// Stand-in for paging-compose's PagingPlaceholderKey, an Android Parcelable there: a plain key,
// equal by index.
package androidx.paging.compose

data class PagingPlaceholderKey(private val index: Int)
