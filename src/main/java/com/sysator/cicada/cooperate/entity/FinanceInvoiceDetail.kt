/*
 * Holds one invoice's header, tax, bank and contact fields plus its income lines. It also turns
 * the numeric invoiceType code into a display label through invoiceTypeName.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

data class FinanceInvoiceDetail(

    var amount:String? =null,
    var contact:String? =null,
    var customerName:String? =null,
    var headAddress:String? =null,
    var headBank:String? =null,
    var headBankNo:String? =null,
    var headName:String? =null,
    var headTaxNo:String? =null,
    var headTelephone:String? =null,
    var headType:Int? =null,
    var incomes: ArrayList<FinanceIncomeDetail>? =null,
    var invoiceId:String? =null,
    var invoiceType:Int? =null,
    var invoiceNo:String? =null,
    var showTitle:Boolean =false
):FinanceDetail(){
    /**
     * The JvmName keeps this property's JVM getter from clashing with the explicit
     * getInvoiceTypeName method, which has the same signature.
     */
    val invoiceTypeName: String @JvmName("invoiceTypeNameProp") get() = getInvoiceTypeName()
    fun getInvoiceTypeName():String{
        var typeStr=""
        // Codes other than 1, 2, 3, 4 and 9, including null, match no branch and return an empty
        // string.
        when(invoiceType){
            1->{
                typeStr="增值税普通发票"
            }
            2->{
                typeStr="增值税电子普通发票"
            }
            3->{
                typeStr="增值税专用发票"
            }
            4->{
                typeStr="全电发票"
            }
            9->{
                typeStr="其他发票"
            }
        }
        return typeStr
    }
}
