/*
 * Runs the user-agent parts in a real component runtime under Robolectric. The publisher must join
 * the runtime's LibraryVersion set with the registrar's live set. The Kotlin check must give the
 * version when Kotlin is present and null when it is not.
 */
package com.google.firebase.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.UserAgentPublisher;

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
        // The Context component is what fromContext's extractor receives, so the second entry
        // carries the app's package name.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), LibraryVersionComponent.create("fire-x", "1.2"),
                LibraryVersionComponent.fromContext("fire-app", Context::getPackageName),
                DefaultUserAgentPublisher.component());
        UserAgentPublisher publisher = runtime.get(UserAgentPublisher.class);
        String agent = publisher.getUserAgent();
        // The parts are compared as sets because the set's order is not fixed. The -1 limit keeps
        // empty pieces, so a stray space would fail the match.
        assertEquals(new HashSet<>(Arrays.asList("fire-x/1.2", "fire-app/com.tellelin")),
                new HashSet<>(Arrays.asList(agent.split(" ", -1))));

        Set<LibraryVersion> registered = ReflectionHelpers.getField(GlobalLibraryVersionRegistrar.getInstance(), "infos");
        LibraryVersion entry = LibraryVersion.create("fire-reg", "3");
        // The live registrar set is changed in place, and the finally block removes the entry so
        // later tests see the set as before.
        registered.add(entry);
        try {
            assertEquals(agent + " fire-reg/3", publisher.getUserAgent());
        } finally {
            registered.remove(entry);
        }
    }

    @Test
    public void kotlinVersionOrNullWithoutKotlin() throws Exception {
        assertEquals(KotlinVersion.CURRENT.toString(), KotlinDetector.detectVersion());
        try (URLClassLoader noKotlin = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()},
                ClassLoader.getPlatformClassLoader())) {
            // This loader sees only the compiled main classes above the platform loader, so the
            // kotlin class cannot load and the catch branch runs.
            assertNull(noKotlin.loadClass(KotlinDetector.class.getName()).getMethod("detectVersion").invoke(null));
        }
    }
}
