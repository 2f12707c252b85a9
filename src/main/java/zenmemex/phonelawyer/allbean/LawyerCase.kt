/*
 * Holds one case entry; Lawyer.causeList carries a nullable list of these records.
 */
package zenmemex.phonelawyer.allbean

data class LawyerCase(
    val name: String,
    val id: String,
    val path: String,
    val pid: String,
    val newCount: Int,
    val level: Int
)
