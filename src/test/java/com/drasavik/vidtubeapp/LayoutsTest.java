/*
 * Inflates every layout resource and checks every ButterKnife _ViewBinding under src/main/java
 * against the layout its target class names, both through the inflate helper, which handles
 * merge-rooted layouts. Each test gathers one message per failure and compares the list to an
 * empty one, so a single run reports every failure rather than stopping at the first.
 */
package com.drasavik.vidtubeapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every layout inflates, and every ButterKnife binding finds its views in its class's layout. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Inflating through AppTheme lets layouts that reference theme attributes resolve them as they
     * would in the app.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failures = new ArrayList<>();
        // R.layout has one public static int field per layout, so getInt(null) yields each
        // resource id.
        for (Field field : R.layout.class.getFields()) {
            try {
                inflate(field.getInt(null));
            } catch (Exception e) {
                failures.add(field.getName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failures);
    }

    @Test
    public void everyBindingFindsItsViews() throws Exception {
        List<String> failures = new ArrayList<>();
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Pattern layoutRef = Pattern.compile("R\\.layout\\.(\\w+)");
        Path src = Paths.get("src/main/java");
        List<Path> bindings;
        try (Stream<Path> files = Files.walk(src)) {
            bindings = files.filter(p -> p.toString().endsWith("_ViewBinding.java")).sorted().collect(java.util.stream.Collectors.toList());
        }
        for (Path binding : bindings) {
            String className = src.relativize(binding).toString().replace(".java", "").replace('/', '.');
            String targetName = className.substring(0, className.length() - "_ViewBinding".length());
            // Reads the target's own source (Foo_ViewBinding.java becomes Foo.java) and takes the
            // first R.layout reference there as its layout; for example, R.layout.activity_foo
            // gives the field activity_foo.
            Matcher m = layoutRef.matcher(Files.readString(Paths.get(binding.toString().replace("_ViewBinding.java", ".java"))));
            if (!m.find()) {
                failures.add(targetName + ": names no layout");
                continue;
            }
            Class<?> target = Class.forName(targetName);
            try {
                View view = inflate(R.layout.class.getField(m.group(1)).getInt(null));
                // allocateInstance builds the target without running any constructor; the binding
                // only needs an object whose fields it can assign.
                Object instance = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, target);
                Constructor<?> bind = Class.forName(className).getConstructor(target, View.class);
                // A required view missing from the layout makes the binding constructor throw, and
                // reflection wraps that exception, so the catch unwraps it to name the real cause.
                bind.newInstance(instance, view);
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                failures.add(targetName + ": " + cause);
            }
        }
        // Pins the number of bindings found, so a walk that finds none, which would otherwise pass
        // with no failures, fails here.
        assertEquals(46, bindings.size());
        assertEquals(new ArrayList<String>(), failures);
    }

    private View inflate(int layout) throws Exception {
        boolean merge;
        try (XmlResourceParser parser = context.getResources().getLayout(layout)) {
            while (parser.next() != XmlResourceParser.START_TAG) {
                // skip to the root element
            }
            // A merge root has no view of its own, so LayoutInflater only accepts it with a parent
            // and attachToRoot true; other layouts use the parent only for their layout params.
            merge = "merge".equals(parser.getName());
        }
        FrameLayout parent = new FrameLayout(context);
        View view = LayoutInflater.from(context).inflate(layout, parent, merge);
        return merge ? parent : view;
    }
}
