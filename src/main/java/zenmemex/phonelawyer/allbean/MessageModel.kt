/*
 * Immutable record of one message: its id, receiver, sender, send time and text.
 */
package zenmemex.phonelawyer.allbean

data class MessageModel (
    val id : String,
    val recvId : String,
    val sendId : String,
    val sendTime : String,
    val content : String
)
