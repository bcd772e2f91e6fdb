package d1

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/** R8 name of ViewModelProvider. */
typealias n_2 = ViewModelProvider

/** R8 name of ViewModelProvider.get(key, modelClass). */
@Suppress("UNCHECKED_CAST")
fun ViewModelProvider.c(modelClass: KClass<*>, key: String): ViewModel =
    get(key, modelClass.java as Class<ViewModel>)
