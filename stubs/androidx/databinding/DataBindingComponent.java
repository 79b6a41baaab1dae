// Stand-in for androidx.databinding.DataBindingComponent, which the data binding compiler generates per app; this
// app's layouts use no instance binding adapters, so it declares none.
package androidx.databinding;

public interface DataBindingComponent {
}
