// Stand-in for the androidx data-binding runtime (no registry serves it): the component handed to
// the generated binders.
package androidx.databinding;

public interface DataBindingComponent {
}
