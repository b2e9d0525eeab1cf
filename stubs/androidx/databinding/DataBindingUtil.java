/*
 * Stand-in for the data-binding runtime (androidx.databinding), whose one build on Maven Central
 * (9.0.0) needs setVariable and onFieldChange in every binding class, which the app's binding
 * classes do not have: inflates or takes a layout and makes its binding through the mappers. The
 * mappers are the generated "androidx.databinding.DataBinderMapperImpl" when the build made one,
 * else the app's own cn.fenvatec.app.DataBinderMapperImpl (both loaded by name), each followed by
 * the mappers it lists in collectDependencies. A mapper class that does not extend
 * DataBinderMapper but has its methods is called through reflection.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataBindingUtil {

    private static final String[] MAPPER_CLASSES = {
            "androidx.databinding.DataBinderMapperImpl",
            "cn.fenvatec.app.DataBinderMapperImpl",
    };

    private static volatile List<DataBinderMapper> mappers;
    private static DataBindingComponent defaultComponent;

    private DataBindingUtil() {
    }

    public static void setDefaultComponent(DataBindingComponent bindingComponent) {
        defaultComponent = bindingComponent;
    }

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, defaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent, DataBindingComponent bindingComponent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            return bindToAddedViews(bindingComponent, parent, startChildren, layoutId);
        }
        return bind(bindingComponent, view, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        return setContentView(activity, layoutId, defaultComponent);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId,
                                                               DataBindingComponent bindingComponent) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bindToAddedViews(bindingComponent, content, 0, layoutId);
    }

    /** The binding of an inflated layout root, made from its "layout/name_0" tag if not made yet. */
    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(root, defaultComponent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, DataBindingComponent bindingComponent) {
        T binding = getBinding(root);
        if (binding != null) {
            return binding;
        }
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        int layoutId = 0;
        for (DataBinderMapper mapper : mappers()) {
            layoutId = mapper.getLayoutId((String) tag);
            if (layoutId != 0) {
                break;
            }
        }
        if (layoutId == 0) {
            throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag);
        }
        return bind(bindingComponent, root, layoutId);
    }

    /** The binding whose root is view, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) ViewDataBinding.getBinding(view);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return (T) existing;
        }
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View[] roots, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, roots, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    private static <T extends ViewDataBinding> T bindToAddedViews(DataBindingComponent component, ViewGroup parent,
                                                                  int startChildren, int layoutId) {
        int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return bind(component, parent.getChildAt(startChildren), layoutId);
        }
        View[] views = new View[added];
        for (int i = 0; i < added; i++) {
            views[i] = parent.getChildAt(startChildren + i);
        }
        return bind(component, views, layoutId);
    }

    /** A component passed as Object by generated code: used when it is one, else none. */
    static DataBindingComponent asComponent(Object bindingComponent) {
        return bindingComponent instanceof DataBindingComponent ? (DataBindingComponent) bindingComponent : null;
    }

    private static List<DataBinderMapper> mappers() {
        List<DataBinderMapper> list = mappers;
        if (list == null) {
            synchronized (DataBindingUtil.class) {
                list = mappers;
                if (list == null) {
                    list = new ArrayList<>();
                    Set<Class<?>> seen = new HashSet<>();
                    for (String className : MAPPER_CLASSES) {
                        Object mapper = instantiate(className);
                        if (mapper != null) {
                            addWithDependencies(list, toMapper(mapper), seen);
                            break;
                        }
                    }
                    mappers = list;
                }
            }
        }
        return list;
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException("cannot create the binding mapper " + className, e);
        }
    }

    private static void addWithDependencies(List<DataBinderMapper> list, DataBinderMapper mapper, Set<Class<?>> seen) {
        Class<?> key = mapper instanceof ReflectiveMapper ? ((ReflectiveMapper) mapper).target.getClass() : mapper.getClass();
        if (!seen.add(key)) {
            return;
        }
        list.add(mapper);
        for (Object dependency : mapper.collectDependencies()) {
            addWithDependencies(list, toMapper(dependency), seen);
        }
    }

    private static DataBinderMapper toMapper(Object mapper) {
        return mapper instanceof DataBinderMapper ? (DataBinderMapper) mapper : new ReflectiveMapper(mapper);
    }

    /** Calls a mapper object of another base class through its method names. */
    private static final class ReflectiveMapper extends DataBinderMapper {
        final Object target;

        ReflectiveMapper(Object target) {
            this.target = target;
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
            Object result = call("getDataBinder", View.class, bindingComponent, view, layoutId);
            return result instanceof ViewDataBinding ? (ViewDataBinding) result : null;
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
            Object result = call("getDataBinder", View[].class, bindingComponent, views, layoutId);
            return result instanceof ViewDataBinding ? (ViewDataBinding) result : null;
        }

        @Override
        public int getLayoutId(String tag) {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals("getLayoutId") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0] == String.class) {
                    Object result = invoke(method, tag);
                    return result instanceof Integer ? (Integer) result : 0;
                }
            }
            return 0;
        }

        @Override
        public List<DataBinderMapper> collectDependencies() {
            List<DataBinderMapper> result = new ArrayList<>();
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals("collectDependencies") && method.getParameterTypes().length == 0) {
                    Object list = invoke(method);
                    if (list instanceof List) {
                        for (Object dependency : (List<?>) list) {
                            result.add(toMapper(dependency));
                        }
                    }
                }
            }
            return result;
        }

        private Object call(String name, Class<?> viewType, DataBindingComponent component, Object views, int layoutId) {
            for (Method method : target.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.getName().equals(name) && params.length == 3 && params[1] == viewType
                        && params[2] == int.class) {
                    Object componentArg = params[0].isInstance(component) ? component : null;
                    return invoke(method, componentArg, views, layoutId);
                }
            }
            return null;
        }

        private Object invoke(Method method, Object... args) {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
