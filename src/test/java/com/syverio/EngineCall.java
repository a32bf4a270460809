package com.syverio;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One JavaScript call as the APICloud engine makes it, recording what the module calls back. */
public class EngineCall {

    /**
     * Copy-on-write lists, because modules may call back from background threads while the test
     * reads them.
     */
    public final List<JSONObject> successes = new CopyOnWriteArrayList<>();
    public final List<JSONObject> errors = new CopyOnWriteArrayList<>();
    public final UZModuleContext context;

    public EngineCall(String params) throws JSONException {
        // the engine hands JavaScript the JSON text at once, so later changes to the objects don't reach it
        context = new UZModuleContext(new JSONObject(params), (ret, err, deleteJs) -> {
            // A callback with err goes to errors, and one without err goes to successes. A null
            // answer is recorded as an empty object.
            JSONObject answer = err == null ? ret : err;
            try {
                (err == null ? successes : errors).add(answer == null ? new JSONObject() : new JSONObject(answer.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The web view of a host activity, over the widget folder. */
    public static UZWebView webView(String widgetPath) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        return new UZWebView(host, widgetPath);
    }

    /** Calls the module's jsmethod_ with this call, as the engine does, and returns what it returns. */
    public Object invoke(Object module, String method) throws Exception {
        // getMethod finds only public methods, just as the engine only reaches public jsmethod_
        // methods.
        return module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
    }

    /** Waits for a module's background thread to call back this many times. */
    public void awaitAnswers(int count) throws InterruptedException {
        // Polls at most 100 × 50 ms = 5 s, then returns without failing. A caller reading an
        // answer that never came then fails on the list index.
        for (int i = 0; i < 100 && successes.size() + errors.size() < count; i++) {
            Thread.sleep(50);
        }
    }
}
