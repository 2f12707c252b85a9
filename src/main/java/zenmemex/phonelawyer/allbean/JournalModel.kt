package zenmemex.phonelawyer.allbean

/**
 * 杂志 bean
 */
data class JournalModel(
    val titleCn: String,
    val pressTime: String
)
