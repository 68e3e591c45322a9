package com.mellania.texttransferbetweenmobiledesktop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** What a person sees: the texts of every visible view in the app's windows (screens, dialogs, snackbars). */
public final class Ui {

    public static List<String> texts() {
        // Pending main-looper work runs first, so views shown by posted work are included.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Walks every attached window root, so dialog windows are read along with activity
        // screens.
        for (String name : windows.getViewRootNames()) collect(windows.getRootView(name), texts);
        return texts;
    }

    /**
     * Material keeps one SnackbarManager per JVM. A snackbar that an earlier test left showing stays
     * its current one, so a new snackbar waits behind it, held only weakly, and a garbage collection
     * can drop it unseen. Called before a test that expects a snackbar.
     */
    public static void forgetEarlierSnackbars() throws Exception {
        // Reflection, since the class and its members used here are not public.
        Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        Method instance = manager.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        for (String name : new String[] {"currentSnackbar", "nextSnackbar"}) {
            Field field = manager.getDeclaredField(name);
            field.setAccessible(true);
            // getInstance is static, hence the null receiver; with both slots cleared, the next
            // snackbar becomes current at once.
            field.set(instance.invoke(null), null);
        }
    }

    private static void collect(View view, List<String> texts) {
        // INVISIBLE and GONE both hide the whole subtree, so nothing below such a view is
        // collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass, such as a Button, counts; the order is depth-first, parent before
        // children.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
