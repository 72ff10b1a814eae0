package paystub.com.serveture.paystublibrary.network.model.bold

/**
 * A tax statement of one year; guid() names the document in its PDF request.
 */
abstract class BoldTax {
    var taxYear: Int = 0

    abstract fun guid(): String
}

class BoldTaxW2s : BoldTax() {
    var w2Guid: String = ""
    override fun guid() = w2Guid
}

class BoldTaxT4s : BoldTax() {
    var supplierGuid: String = ""
    override fun guid() = supplierGuid
}

class BoldTaxT4As : BoldTax() {
    var supplierGuid: String = ""
    override fun guid() = supplierGuid
}

class BoldTax1099 : BoldTax() {
    var quarterGuid: String = ""
    override fun guid() = quarterGuid
}

class BoldTax1095c : BoldTax() {
    var form1095cId: String = ""
    override fun guid() = form1095cId
}
