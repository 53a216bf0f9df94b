package com.lansabex.brity.drive.fragment.helpcenter

/**
 * 공지사항 목록 리스트 항목
 * @property anucEndDt string 공지종료일
 * @property anucId string 공지ID
 * @property anucImportanceYn string 중요여부
 * @property anucPpYn string 팝업여부
 * @property anucRegDt string 등록일시
 * @property anucRegUserId string 등록자ID
 * @property anucRegUserLoginId string 등록자로그인ID
 * @property anucStartDt string 공지시작날짜
 * @property anucTgtClsfCd string 대상구분코드
 * @property anucTitle string 공지제목
 * @property anucTmDfCd string 시간정의코드
 */
data class Notice(
        val anucEndDt: String,
        val anucId: String?,
        val anucImportanceYn: String,
        val anucPpYn: String,
        val anucRegDt: String,
        val anucRegUserId: String,
        val anucRegUserLoginId: String,
        val anucStartDt: String?,
        val anucTgtClsfCd: String,
        val anucTitle: String?,
        val anucTmDfCd: String
)
