package android.databinding;

/**
 * Supplies the instances that binding adapters need; this app declares no instance binding
 * adapters, so it has no members.
 */
public interface DataBindingComponent {
}
