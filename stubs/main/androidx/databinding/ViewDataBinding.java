/*
 * Stand-in for androidx data binding's runtime (androidx.databinding:databinding-runtime), which
 * no registry here serves: the base of the binding classes, holding their layout's root view.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
