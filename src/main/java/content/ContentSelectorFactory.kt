package content

import com.code.data.utils.DataUtils
import javax.inject.Provider

/** The DataUtils binding (JSON helpers the sources and the config loader share). */
object ContentSelectorFactory : Provider<DataUtils> {
    override fun get() = DataUtils()
}
