// Stand-in for the view binding interface that the served data binding runtime 9.5.0 implements;
// its own artifact is served at no version.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
