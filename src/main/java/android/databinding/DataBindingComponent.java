package android.databinding;

/**
 * The binding adapters' component, which the data binding compiler generates for an app. Written
 * by hand, as that compiler does not run in this build; the app has no binding adapters.
 */
public interface DataBindingComponent {
}
