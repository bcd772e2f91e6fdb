package app.list

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Streams are typed MutableLiveData<*>, so values can be read as Any? but a cast is needed to post
 * one.
 */
abstract class ListViewModel : ViewModel() {
    val data: MutableLiveData<*> = MutableLiveData<List<Any>>()
    val reset: MutableLiveData<*> = MutableLiveData<Void>()
    val loading: MutableLiveData<*> = MutableLiveData<List<Any>>()
    val message: MutableLiveData<*> = MutableLiveData<List<Any>>()
    val loadMoreEnd: MutableLiveData<*> = MutableLiveData<Void>()
    val loadMoreCompleted: MutableLiveData<*> = MutableLiveData<Void>()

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
    }
}
