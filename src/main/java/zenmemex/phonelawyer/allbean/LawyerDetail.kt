package zenmemex.phonelawyer.allbean

/**
 *  律师详情
 */
data class LawyerDetail(
    val data: Lawyer,
    val state: Int,
    val message: String
)
