package app.list

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * data appends a page, reset replaces the list, loading drives the refresh spinner, message is an
 * error text, loadMoreEnd ends paging (true: footer gone) and loadMoreCompleted ends one page load.
 */
abstract class ListViewModel<T> : ViewModel() {
    val data = MutableLiveData<List<T>>()
    val reset = MutableLiveData<List<T>>()
    val loading = MutableLiveData<Boolean>()
    val message = MutableLiveData<String?>()
    val loadMoreEnd = MutableLiveData<Boolean>()
    val loadMoreCompleted = MutableLiveData<Boolean?>()

    abstract fun fetch()

    abstract fun reload()

    /**
     * Detaches the given owner from the streams listed below.
     */
    open fun removeObservers(lifecycleOwner: LifecycleOwner) {
        data.removeObservers(lifecycleOwner)
        reset.removeObservers(lifecycleOwner)
        loading.removeObservers(lifecycleOwner)
        message.removeObservers(lifecycleOwner)
        loadMoreEnd.removeObservers(lifecycleOwner)
        loadMoreCompleted.removeObservers(lifecycleOwner)
    }
}
