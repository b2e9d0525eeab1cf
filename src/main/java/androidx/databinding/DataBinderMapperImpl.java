/*
 * The class the data-binding build step generates for the app (the runtime's DataBindingUtil
 * creates it by this name): merges the app module's mapper, which adds its dependencies' mappers.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Without this mapper, no layout of the app gets its generated binding class.
    addMapper(new cn.fenvatec.app.DataBinderMapperImpl());
  }
}
