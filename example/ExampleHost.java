/*
 * Plays the engine's part for a scripted run under Robolectric. It starts the poster application,
 * builds a bare host activity and a web view over the example folder, then reads a JSON array in
 * which each entry names a module class, a method and optional params. One module instance is made
 * per class name and reused for later entries, so a call sees any state an earlier call left in
 * it. For each call it prints the synchronous return value, the screen the call started, or the
 * callback it got, waiting at most two seconds for that callback.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.syverio.zhihuiyuntian.postermvp.PosterApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the APICloud engine's part, and no more: starts the app, opens a host activity with a
 * UZWebView, and makes each call of example/calls.json as JavaScript's api.require(module).method(params).
 * Run with: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application start hook runs before any module is constructed, so modules built below
        // find whatever it set up.
        new PosterApplication().onApplicationCreate(app, new AppInfo());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UZWebView webView = new UZWebView(host, new File("example").getAbsolutePath());
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(new File("example/calls.json").toPath()),
                StandardCharsets.UTF_8));
        Map<String, UZModule> modules = new HashMap<>();
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String moduleClass = call.getString("module");
            // The module class needs a public constructor taking a UZWebView. A misspelled class
            // name throws ClassNotFoundException and ends the whole run.
            if (!modules.containsKey(moduleClass)) {
                modules.put(moduleClass, (UZModule) Class.forName(moduleClass)
                        .getConstructor(UZWebView.class).newInstance(webView));
            }
            UZModule module = modules.get(moduleClass);
            // Prefix for every printed line, for example "APIModuleCreatePoster.tuiGuang".
            final String name = module.getClass().getSimpleName() + "." + call.getString("method");
            final CountDownLatch answered = new CountDownLatch(1);
            // optJSONObject gives null when an entry has no params object, so such a call gets a
            // context built over null.
            UZModuleContext context = new UZModuleContext(call.optJSONObject("params"), new UZModuleContext.Callback() {
                @Override
                public void onCallback(JSONObject ret, JSONObject err, boolean deleteJs) {
                    // A failure prints both ret and err, because a module may fill both.
                    System.out.println(name + " -> " + (err == null ? "success " + ret : "error " + ret + " " + err));
                    answered.countDown();
                }
            });
            // The method looked up is "jsmethod_" plus the name, taking exactly one
            // UZModuleContext. A missing method throws NoSuchMethodException, and an exception
            // thrown inside the module comes back wrapped in InvocationTargetException.
            Object result = module.getClass().getMethod("jsmethod_" + call.getString("method"), UZModuleContext.class)
                    .invoke(module, context);
            // Runs work the module posted to the main thread, so callbacks posted there have
            // arrived before the checks below.
            ShadowLooper.idleMainLooper();
            if (result instanceof ModuleResult) {
                System.out.println(name + " = " + ((ModuleResult) result).getValue());
            } else if (!launchStartedActivity(host, name) && !answered.await(2, TimeUnit.SECONDS)) {
                System.out.println(name + " -> no callback");
            }
            // Flushes work queued by the launched screen or by the callback before the next call
            // begins.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Launches what the call started as Android would, and prints its name. */
    @SuppressWarnings("unchecked")
    private boolean launchStartedActivity(Activity host, String name) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is reported once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        // Implicit intents have no component to build, so only their action is printed and nothing
        // is launched.
        if (intent.getComponent() == null) {
            System.out.println(name + " started " + intent.getAction());
            return true;
        }
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the screen through create, start and resume, as a real launch would.
        Robolectric.buildActivity(screen, intent).setup();
        System.out.println(name + " opened " + screen.getSimpleName());
        return true;
    }
}
