package com.google.firebase.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import kotlin.KotlinVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlatformInfoTest {
    @Test
    public void runtimePublishesLibraryVersionsThenTheRegistrars() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), h_2.a("fire-x", "1.2"),
                h_2.b("fire-app", Context::getPackageName), c_2.b());
        i_2 publisher = runtime.get(i_2.class);
        String agent = publisher.a();
        assertEquals(new HashSet<>(Arrays.asList("fire-x/1.2", "fire-app/com.tellelin")),
                new HashSet<>(Arrays.asList(agent.split(" ", -1))));

        Set<f_2> registered = ReflectionHelpers.getField(d_2.a(), "c");
        f_2 entry = f_2.a("fire-reg", "3");
        registered.add(entry);
        try {
            assertEquals(agent + " fire-reg/3", publisher.a());
        } finally {
            registered.remove(entry);
        }
    }

    @Test
    public void kotlinVersionOrNullWithoutKotlin() throws Exception {
        assertEquals(KotlinVersion.CURRENT.toString(), e_2.a());
        try (URLClassLoader noKotlin = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()},
                ClassLoader.getPlatformClassLoader())) {
            assertNull(noKotlin.loadClass(e_2.class.getName()).getMethod("a").invoke(null));
        }
    }
}
