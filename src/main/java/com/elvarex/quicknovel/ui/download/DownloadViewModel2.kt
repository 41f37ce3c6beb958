/*
 * Keeps the list of EPUB files in the app's private Epub folder and copies documents the user
 * picks into it. The shown list joins the files last read from the folder with a map of imports
 * still running or failed, keyed by name. Every change to either goes through publish, which
 * rebuilds the items; filtering and order are applied on read by shown. Each import runs as its
 * own job, and however it ends, the folder is listed again.
 */
package com.elvarex.quicknovel.ui.download

import android.app.Application
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.daltano.storage.StorageFile
import com.daltano.storage.copyFileTo
import com.daltano.storage.listFiles
import com.daltano.storage.toStorageFile
import com.daltano.storage.transfer.ConflictResolution
import com.daltano.storage.transfer.TransferEvent
import com.daltano.storage.transfer.TransferSpec
import com.elvarex.quicknovel.DownloadProgressState
import com.elvarex.quicknovel.DownloadState
import com.elvarex.quicknovel.R
import com.elvarex.quicknovel.ui.common.DownloadStateAction
import com.elvarex.quicknovel.ui.common.ImmutableDownloadState
import java.io.File
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** An EPUB of the folder, or one being imported ([file] is null until it is listed). */
data class DownloadItem(val name: String, val lastModified: Long, val state: ImmutableDownloadState, val file: StorageFile?)

enum class DownloadSorting(val title: Int) {
    NameAscending(R.string.sort_name_ascending),
    NameDescending(R.string.sort_name_descending),
    Newest(R.string.sort_newest),
}

data class DownloadPageState(
    val items: ImmutableList<DownloadItem> = persistentListOf(),
    val query: String = "",
    val sorting: DownloadSorting = DownloadSorting.NameAscending,
    val currentPage: Int = 0,
) {
    /** The items whose name holds the query, in the chosen order. */
    val shown: List<DownloadItem>
        get() = items.filter { it.name.contains(query, ignoreCase = true) }.let { found ->
            when (sorting) {
                // Name sorts ignore case, so alpha.epub comes before Beta.epub in ascending order.
                DownloadSorting.NameAscending -> found.sortedBy { it.name.lowercase() }
                DownloadSorting.NameDescending -> found.sortedByDescending { it.name.lowercase() }
                // For import rows, lastModified is the time of their last progress report.
                DownloadSorting.Newest -> found.sortedByDescending { it.lastModified }
            }
        }
}

sealed interface DownloadPageAction {
    data class SelectPage(val page: Int) : DownloadPageAction
    data class Search(val query: String) : DownloadPageAction
    data class Sort(val sorting: DownloadSorting) : DownloadPageAction
    data object Refresh : DownloadPageAction
    data class Import(val uris: List<Uri>) : DownloadPageAction
    data class Row(val item: DownloadItem) : DownloadPageAction
}

/** The EPUBs in the app's EPUB folder, and the imports into it. */
class DownloadViewModel2(application: Application) : AndroidViewModel(application) {
    /**
     * mkdirs runs when the model is built, so the folder exists before the first listing.
     */
    private val folder = DocumentFile.fromFile(File(application.filesDir, "Epub").apply { mkdirs() })
    private val _state = MutableStateFlow(DownloadPageState())
    val state = _state.asStateFlow()
    private var files = emptyList<StorageFile>()
    /**
     * An entry here hides the listed file of the same name, so a file being replaced shows its
     * progress instead of its old size.
     */
    private val imports = mutableMapOf<String, DownloadProgressState>()
    private val jobs = mutableMapOf<String, Job>()

    init {
        refresh()
    }

    fun onAction(action: DownloadPageAction) {
        when (action) {
            is DownloadPageAction.SelectPage -> _state.update { it.copy(currentPage = action.page) }
            is DownloadPageAction.Search -> _state.update { it.copy(query = action.query) }
            is DownloadPageAction.Sort -> _state.update { it.copy(sorting = action.sorting) }
            DownloadPageAction.Refresh -> refresh()
            is DownloadPageAction.Import -> action.uris.forEach(::import)
            is DownloadPageAction.Row -> when (action.item.state.action) {
                // Cancelling ends the job through its CancellationException branch, which drops
                // the row and lists the folder again.
                DownloadStateAction.Cancel -> jobs[action.item.name]?.cancel()
                DownloadStateAction.Delete -> {
                    // Removing the entry first lets a failed import's row vanish even when it has
                    // no file.
                    imports.remove(action.item.name)
                    action.item.file?.delete()
                    refresh()
                }
            }
        }
    }

    private fun refresh() {
        viewModelScope.launch {
            // Listing runs on IO; first takes the single list, and publish then runs back on the
            // model's main-thread coroutine.
            files = folder.toStorageFile(getApplication()).listFiles().flowOn(Dispatchers.IO).first()
            publish()
        }
    }

    private fun publish() = _state.update { state ->
        val listed = files.filter { it.name !in imports }.map {
            // A listed file counts as fully done: progress, downloaded and total all equal its
            // length.
            val done = DownloadProgressState(DownloadState.IsDone, it.length, it.length, it.length, it.lastModified, null)
            DownloadItem(it.name, it.lastModified, ImmutableDownloadState.from(done), it)
        }
        // Import rows take the listed file of the same name when there is one, so Delete can
        // remove it.
        val imported = imports.map { (name, progress) ->
            DownloadItem(name, progress.lastUpdatedMs, ImmutableDownloadState.from(progress), files.find { it.name == name })
        }
        state.copy(items = (listed + imported).toImmutableList())
    }

    /** Copies the picked document into the folder; a name already there is replaced. */
    private fun import(uri: Uri) {
        val source = DocumentFile.fromSingleUri(getApplication(), uri) ?: return
        val name = source.name ?: return
        fun report(state: DownloadState, copied: Long = 0, total: Long = 0) {
            imports[name] = DownloadProgressState(state, copied, copied, total, System.currentTimeMillis(), null)
            publish()
        }
        report(DownloadState.IsDownloading)
        // imports, jobs and the state change only in viewModelScope's coroutines on the main
        // thread; flowOn moves just the copy to IO.
        jobs[name] = viewModelScope.launch {
            try {
                // Only Progress is handled; the finished file needs nothing here because the
                // folder is listed again in finally.
                source.copyFileTo(getApplication(), folder, TransferSpec { ConflictResolution.REPLACE })
                    .flowOn(Dispatchers.IO)
                    .collect { if (it is TransferEvent.Progress) report(DownloadState.IsDownloading, it.bytesCopied, it.totalBytes) }
                imports.remove(name)
            } catch (e: CancellationException) {
                imports.remove(name)
                // Rethrown so that the cancellation completes; the row is dropped rather than
                // marked failed.
                throw e
            } catch (e: Exception) {
                // The row stays failed at 0 bytes until deleted; if the failure came while bytes
                // were being written, Copier.copy has already deleted the partial file.
                report(DownloadState.IsFailed)
            } finally {
                jobs.remove(name)
                // refresh launches its own coroutine, so the listing still happens after this job
                // is cancelled.
                refresh()
            }
        }
    }
}
