package com.lansabex.brity.drive.data.manage

/**
 * All fields are mutable and non-null; unlike its neighbours, it is not Serializable.
 */
data class ManageLinkModel(

    /**
     * 객체ID
     */
    var objtId:String,

    /**
     * 공유링크URL
     */
    var incomLinkUrl:String,

    /**
     * 객체구분코드
     */
    var objtSectCd:String,

    /**
     * 비로그인 사용자 권한코드
     */
    var incomLinkUnautPermCd:String
)
