// What the data-binding compiler would generate for activity_main.xml: layout ids to bindings.
package androidx.databinding;

import android.view.View;

import example.mediaplayer5.stanaudioplayer.R;
import example.mediaplayer5.stanaudioplayer.databinding.MainActivityBinding;

public class DataBinderMapperImpl {
    public ViewDataBinding getDataBinder(View root, int layoutId) {
        if (layoutId == R.layout.activity_main) {
            return new MainActivityBinding(root);
        }
        return null;
    }
}
