/*
 * Wraps a list of Lawyer records with a state code and message.
 */
package zenmemex.phonelawyer.allbean

data class LawyerResponse(
    val data: List<Lawyer>,
    val state: Int,
    val message: String
)
