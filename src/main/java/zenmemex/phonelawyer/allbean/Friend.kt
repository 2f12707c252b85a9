/*
 * Immutable record of one friend entry: two ids, image, date, content, name and a number.
 */
package zenmemex.phonelawyer.allbean

data class Friend(
        val id: String,
        val friendId: String,
        val img: String,
        val date: String,
        val content: String,
        val name: String,
        val num: Int
)
