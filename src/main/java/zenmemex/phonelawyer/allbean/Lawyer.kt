package zenmemex.phonelawyer.allbean

/**
 * 单个律师
 */
data class Lawyer(
    val id: String,
    val name: String,
    val mail: String,
    val workTime: String,
    val brief: String,
    val province: String,
    val city: String,
    val phone: String,
    val imgUrl: String,
    val licenseNo: String,
    val caseNum: Int,
    val tags: String,
    val organization: String,
    val address: String,
    val articleList: ArrayList<Article>?,
    val bookList: ArrayList<RelatedBooks>?,
    val causeList: ArrayList<LawyerCase>?
)
