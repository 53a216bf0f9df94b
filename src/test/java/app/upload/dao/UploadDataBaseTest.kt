/*
 * Robolectric test with a plain Application that drives UploadStatusRepository and the upload DAO
 * through inserting, updating and deleting one row, all on a worker thread. After the test the
 * database singleton is closed and cleared.
 */
package app.upload.dao

import android.app.Application
import app.data.repository.UploadStatusRepository
import com.lansabex.brity.drive.data.upload.UploadFileModel
import com.lansabex.brity.drive.db.UploadDataBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.lansabex.brity.drive.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

/** An upload row goes through the Room database the way the upload code keeps it. */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class UploadDataBaseTest {
    @After
    fun closeDatabase() {
        UploadDataBase.INSTANCE?.close()
        UploadDataBase.INSTANCE = null
    }

    @Test
    fun uploadRowIsStoredUpdatedAndDeleted() {
        val context = RuntimeEnvironment.getApplication()
        // Room refuses the main thread; the app runs these calls off it too.
        Executors.newSingleThreadExecutor().submit {
            // Assertions run on the executor thread. The get() at the end waits for the task and
            // rethrows any failure wrapped in an ExecutionException, which fails the test.
            val repository = UploadStatusRepository(context)
            val dao = UploadDataBase.getInstance(context)!!.getUploadDao()!!
            val upload = UploadFileModel(fileId = 7L, fileName = "report.pdf", fileSize = 10L,
                restFileSize = 10L, chunkList = arrayListOf("0_5"))
            // This BooleanRef, and the IntRef below, are holders that the repository calls write
            // their results into.
            val inserted = Ref.BooleanRef()
            repository.insertUpload(upload, inserted)

            // single() fails unless exactly one row is listed under upload.
            val stored = dao.getUploadFiles("upload").single()
            assertTrue(inserted.element)
            assertEquals("report.pdf", stored.fileName)
            assertEquals(arrayListOf("0_5"), stored.chunkList)
            assertTrue(stored.id > 0)

            stored.fileStatus = 2
            stored.fileProgress = 50
            stored.restFileSize = 5L
            repository.updateUploadStatus(stored)
            val updated = dao.getUploadFiles("upload").single()
            assertEquals(2, updated.fileStatus)
            assertEquals(50, updated.fileProgress)
            assertEquals(5L, updated.restFileSize)
            assertEquals("", updated.setCookie)
            // The row is listed only under upload, not under download.
            assertTrue(dao.getUploadFiles("download").isEmpty())

            val deleted = Ref.IntRef()
            repository.deleteUpload(updated, deleted)
            // The IntRef reports one deleted row.
            assertEquals(1, deleted.element)
            assertTrue(dao.getUploadFiles("upload").isEmpty())
        }.get()
    }
}
