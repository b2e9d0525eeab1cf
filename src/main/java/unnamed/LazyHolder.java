/*
 * Turns an expression into a path and lazily builds one ResourceHandle from it, which later
 * resolve calls reuse; the class registers itself with TagRegistry when it loads.
 */
package unnamed;

public class LazyHolder extends BaseDialog {

    public String  path;
    public ResourceHandle cached;

    public LazyHolder(String expression) {
        // 去掉表达式末尾的一个字符
        this.path = expression.substring(0, expression.length() - 1);
    }

    public ResourceHandle resolve(ResourceContext context) {
        // Only the context from the first call is used; later contexts are ignored once cached is
        // set.
        if (cached == null) cached = ResourceHandle.create(path, context);
        return cached;
    }

    static {
        TagRegistry.register(LazyHolder.class);
    }
}
