/*
 * Response wrapper pairing an optional message with a state code and text.
 */
package zenmemex.phonelawyer.allbean

data class MessageResponse(
        val data: MessageModel?, val state: Int, val message : String?
)
