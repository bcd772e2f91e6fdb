package app.reflect

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Super type token: a subclass keeps its type argument readable at run time as [type]. */
abstract class GenericTypeHolder<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
