package example.mediaplayer5.stanaudioplayer.Activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import example.mediaplayer5.stanaudioplayer.R;

import java.io.File;

/** Test helper: opens the catalogue as a returning user and finds list rows by their title. */
final class Screens {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static File local(String name) {
        return new File(app().getFilesDir(), name);
    }

    static NewFBRecycler catalogue() {
        app().getSharedPreferences("myPrefsFile", 0).edit().putBoolean("onboardingDone", true).putInt("dbselected", 1).commit();
        NewFBRecycler activity = Robolectric.buildActivity(NewFBRecycler.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(Activity activity, int listId, int titleId, String title) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(titleId)).getText())) {
                return row;
            }
        }
        fail("no row " + title);
        return null;
    }

    static View catalogueRow(Activity activity, String title) {
        return row(activity, R.id.list, R.id.titleNew, title);
    }

    static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
        }
    }

    static int iconOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
