package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates (normally generated): it resolves this app's layouts
 * through its own mapper, which adds the base adapters mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.cyderel.bullguardvpn.LayoutDataBinderMapper());
    }
}
