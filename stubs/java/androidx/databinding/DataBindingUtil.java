// Stand-in for androidx data binding's DataBindingUtil: sets the layout and asks the app's generated
// androidx.databinding.DataBinderMapperImpl for its binding.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the layout, then binds its root through a new reflected mapper each call; the library
 * reuses one.
 */
public class DataBindingUtil {
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        try {
            Object mapper = Class.forName("androidx.databinding.DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance();
            return (T) mapper.getClass().getMethod("getDataBinder", View.class, int.class)
                    .invoke(mapper, root, layoutId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
