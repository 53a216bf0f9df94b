package app.request.search

import app.upload.progress.AppLogger
import com.lansabex.brity.drive.activity.request.UploadActivity
import com.lansabex.brity.drive.data.upload.UploadFileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * 업로드 파일 목록 중 파일 아이디를 밀리초 시각으로 보아 현재 시각과 1일 이상 차이 나는 항목을 삭제 처리한다.
 *
 * `UploadActivity#checkNDaysFileDeletePolicy()` 의 코루틴 블록으로, IO 디스패처에서 작업을 실행하고
 * 완료될 때까지 기다린다.
 *
 * @param fileList 첫 번째 목록 (null 이면 건너뜀), 삭제 시 `true` 를 전달
 * @param secondFileList 두 번째 목록, 삭제 시 `false` 를 전달
 * @param uploadActivity 삭제 메서드 `deleteFileAsync(model, flag)` 를 가진 액티비티
 */
internal class CheckNDaysDeletePolicyCoroutine(
    private val fileList: List<UploadFileModel>?,
    private val secondFileList: List<UploadFileModel>,
    private val uploadActivity: UploadActivity
) {

    /**
     * Suspends the caller until both loops finish; an exception thrown inside async is rethrown at
     * await.
     */
    suspend fun invokeSuspend(scope: CoroutineScope) {
        val activity = uploadActivity

        val job = scope.async(Dispatchers.IO) {
            // A null first list skips only the first loop; the second list is always checked.
            if (fileList != null) {
                for (uploadFileModel in fileList) {
                    val currentDate = Calendar.getInstance()
                    val currentTime = currentDate.timeInMillis

                    // fileId is read as epoch milliseconds; the current time is taken again for
                    // each item.
                    val differenceTimestamp = currentTime - uploadFileModel.fileId
                    // toDays truncates: a difference of 86,400,000 ms gives 1 and deletes;
                    // 86,399,999 ms gives 0 and keeps. A fileId later than now gives a negative
                    // difference and is kept.
                    val daysDiff = TimeUnit.MILLISECONDS.toDays(differenceTimestamp)

                    if (daysDiff >= 1) {
                        activity.deleteFileAsync(uploadFileModel, true)
                    }
                }
            }

            for (uploadFileModel in secondFileList) {
                val currentDate = Calendar.getInstance()
                val currentTime = currentDate.timeInMillis

                val differenceTimestamp = currentTime - uploadFileModel.fileId
                val daysDiff = TimeUnit.MILLISECONDS.toDays(differenceTimestamp)

                AppLogger.debug("daysDiff", "" + daysDiff)

                if (daysDiff >= 1) {
                    activity.deleteFileAsync(uploadFileModel, false)
                }
            }
        }
        job.await()
    }
}
