// Stand-in for the androidx data-binding runtime: inflates a layout, sets it as the activity's
// content and asks the app's DataBinderMapperImpl (and its dependencies) for the binding.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static DataBinderMapper mapper;

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (T) bind(content.getChildAt(0), layoutId, mapper());
    }

    private static ViewDataBinding bind(View root, int layoutId, DataBinderMapper m) {
        ViewDataBinding binding = m.getDataBinder(null, root, layoutId);
        if (binding != null) {
            return binding;
        }
        for (DataBinderMapper dependency : m.collectDependencies()) {
            binding = bind(root, layoutId, dependency);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    private static DataBinderMapper mapper() {
        if (mapper == null) {
            try {
                // Loads the app's mapper by a fixed class name and fails with
                // IllegalStateException; androidx instead constructs its own generated merged
                // mapper.
                mapper = (DataBinderMapper) Class.forName("com.seltavik.cg.DataBinderMapperImpl")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return mapper;
    }
}
