package androidx.databinding;

/** Stand-in for androidx.databinding.DataBinderMapper: layout id -> binding class. */
public abstract class DataBinderMapper extends bindingbase.BinderMapper {
}
