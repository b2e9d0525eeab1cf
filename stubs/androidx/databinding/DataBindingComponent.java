/*
 * Stand-in for the data-binding runtime (androidx.databinding), whose one build on Maven Central
 * (9.0.0) needs setVariable and onFieldChange in every binding class, which the app's binding
 * classes do not have: the component handed to binding classes. The app declares no binding
 * adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
