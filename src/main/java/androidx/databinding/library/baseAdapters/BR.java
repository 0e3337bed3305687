package androidx.databinding.library.baseAdapters;

/**
 * Binding variable ids (normally generated); the same ids LayoutDataBinderMapper names.
 */
public class BR {
    public static final int _all = 0;
    public static final int delegate = 1;
    public static final int country = 2;
    public static final int showNoFavoritesLabel = 3;
    public static final int subject = 4;
    public static final int viewModel = 5;
    public static final int connection = 6;
    public static final int user = 7;
}
