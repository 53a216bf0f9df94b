package com.lansabex.brity.drive.fragment.helpcenter

/**
 * Notice list response; list is nullable, so check it before reading.
 */
data class NoticeDataItem(
        /**
         * 공지사항 목록 리스트
         */
        val list: List<Notice>?,

        /**
         * 공지사항 수
         */
        val total: Int
)
