/*
 * Response wrapper that pairs nullable FriendList data with a state code and an optional message.
 */
package zenmemex.phonelawyer.allbean

data class FriendResponse(
        val data: FriendList?,
        val state: Int,
        val message: String?
)
