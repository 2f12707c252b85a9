/*
 * Wraps a nullable list of Friend entries together with a total count.
 */
package zenmemex.phonelawyer.allbean

data class FriendList(
    val list: List<Friend>?,
    val total: Int
)
