/*
 * The interface the data-binding build step generates for the app (the runtime and the binding
 * classes take it): it has a getter for each class with instance binding adapters, and the app
 * has none.
 */
package androidx.databinding;

/**
 * Stays empty while no binding adapter is an instance method.
 */
public interface DataBindingComponent {
}
