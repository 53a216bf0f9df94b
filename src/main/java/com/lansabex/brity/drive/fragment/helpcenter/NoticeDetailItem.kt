package com.lansabex.brity.drive.fragment.helpcenter

/**
 * 공지사항 상세 정보
 * @property anucDtlContent String 공지상세내용
 * @property anucEndDt String 공지종료일
 * @property anucId String 공지ID
 * @property anucImportanceYn String 중요여부
 * @property anucPpYn String 팝업여부
 * @property anucStartDt String 공지시작일
 * @property anucTgtClsfCd String 대상구분코드
 * @property anucTitle String 공지제목
 * @property anucTmDfCd String 시간정의코드
 */
data class NoticeDetailItem(
        val anucDtlContent: String?,
        val anucEndDt: String,
        val anucId: String,
        val anucImportanceYn: String,
        val anucPpYn: String,
        val anucStartDt: String?,
        val anucTgtClsfCd: String,
        val anucTitle: String?,
        val anucTmDfCd: String
)
