/*
 * Builds two lookup maps between ResourceHandle entries and their names from the locale's
 * "functions" resource bundle, so callers can go either way. Loading the class also registers it
 * with TagRegistry.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

public class FunctionNameTable {

    static {
        TagRegistry.register(FunctionNameTable.class);
    }

    public FunctionNameTable(Locale locale) {
        ResourceBundle bndl = ResourceBundle.getBundle("functions", locale);
        ResourceHandle[] functions = ResourceHandle.getAll();
        nameByFunction = new HashMap(functions.length);
        functionByName = new HashMap(functions.length);

        for (int i = 0; i < functions.length; ++i) {
            ResourceHandle fun = functions[i];
            String key = fun.getKey();
            String name;
            // Handles with an empty key get no name and are left out of both maps. A key absent
            // from the bundle makes ResourceBundle.getString throw.
            if (key.length() != 0) {
                name = bndl.getString(key);
            } else {
                name = null;
            }

            if (name != null) {
                nameByFunction.put(fun, name);
                // If two handles share a name, the later one wins in functionByName.
                functionByName.put(name, fun);
            }
        }
    }

    public ResourceHandle getFunction(String name) {
        return (ResourceHandle)functionByName.get(name);
    }

    public String getFunctionName(ResourceHandle fun) {
        return (String)nameByFunction.get(fun);
    }

    public HashMap nameByFunction;
    public HashMap functionByName;
}
