/*
 * Stand-in for the data-binding runtime (androidx.databinding), which no registry this project
 * reaches serves (only its annotations jar is on Maven Central): the component handed to
 * binding classes. The app declares no binding adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
