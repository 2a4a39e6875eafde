package com.pridalio.android.gamebase.internalreport.rule

import com.pridalio.android.gamebase.base.ValueObject

/**
 * 이슈가 리포트된 정보를 저장하는 컨테이너입니다.
 *
 * @property initIssueTime 최초 이슈 리포트 시각
 * @property lastIssueTime 마지막 이슈 리포트 시각
 * @property issueOccurred 이슈 여부
 * @property intervalStep 리포트 간격 단계
 */
data class ReportedInfoContainer(
    val initIssueTime: Long,
    val lastIssueTime: Long = 0,
    val issueOccurred: Boolean = false,
    val intervalStep: Int = 0
) : ValueObject() {

    /**
     * Equality compares all four fields, so separately created containers with the same times,
     * flag and step are equal. hashCode must use the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ReportedInfoContainer) {
            return false
        }

        if (initIssueTime != other.initIssueTime) {
            return false
        }

        if (lastIssueTime != other.lastIssueTime) {
            return false
        }

        if (issueOccurred != other.issueOccurred) {
            return false
        }

        return intervalStep == other.intervalStep
    }

    /**
     * Combines the same four fields as equals with the usual 31 multiplier. A field added to
     * equals must be added here as well.
     */
    override fun hashCode(): Int {
        var result = initIssueTime.hashCode()
        result = 31 * result + lastIssueTime.hashCode()
        result = 31 * result + (if (issueOccurred) 1 else 0)
        result = 31 * result + intervalStep
        return result
    }

    override fun toString(): String {
        // The text form is the JSON from toJsonString. If that returns null, the literal "null" is
        // used instead.
        return toJsonString() ?: "null"
    }

    companion object {
        /**
         * JSON 문자열을 [ReportedInfoContainer] 객체로 변환합니다.
         *
         * @param jsonString [ReportedInfoContainer.toJsonString] 메서드를 통해 생성된 JSON 문자열
         * @return Json 문자열을 [ReportedInfoContainer] 객체로 변환된 객체. 이 때 JSON 문자열이 유효하지 않거나 형식에 대한 파싱이 실패하여도 예외를 발생시키지 않습니다.
         */
        @JvmStatic
        fun from(jsonString: String?): ReportedInfoContainer? {
            // Null or empty input and any exception thrown while parsing all give null, so callers
            // never see an exception.
            return if (jsonString.isNullOrEmpty()) {
                null
            } else {
                try {
                    ValueObject.fromJson(jsonString, ReportedInfoContainer::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }
}
