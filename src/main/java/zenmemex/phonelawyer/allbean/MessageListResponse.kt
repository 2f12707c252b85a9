/*
 * Wraps nullable MessageModel data and a nullable message, with a state code.
 */
package zenmemex.phonelawyer.allbean

data class MessageListResponse(
    val data: List<MessageModel>?,
    val state: Int,
    val message: String?
)
