/*
 * Gives tests a Module they can add to PlatformMgr and then inspect. Each lifecycle override
 * appends its name to calls, and onCall appends action:params and returns answer. The
 * constructor's info sets the module name together with any aliases, as in Probe:P1,P2. listen
 * names actions the probe hears whichever module a call names.
 */
package com.obdero.platform;

import android.content.Intent;
import android.os.Bundle;

import com.obdero.platform.api.Module;
import com.obdero.platform.api.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test module added to PlatformMgr: records the lifecycle calls and requests it gets. */
public class Probe extends Module {
    /**
     * A synchronized list, so appends from more than one thread do not corrupt it.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Returned by onCall for every recorded action; tests change it to steer the caller, such as
     * Handled=1 for HookBack.
     */
    public String answer = "Result=Probe";

    public Probe(String info, String... listen) {
        setModuleNameInfo(info);
        listenActions(listen);
    }

    @Override public void onStart() { calls.add("onStart"); }
    @Override public void onRestart() { calls.add("onRestart"); }
    @Override public void onResume() { calls.add("onResume"); }
    @Override public void onPause() { calls.add("onPause"); }
    @Override public void onStop() { calls.add("onStop"); }
    @Override public void onDestroy() { calls.add("onDestroy"); }
    @Override public void onNewIntent(Intent data) { calls.add("onNewIntent"); }
    @Override public void onSaveInstanceState(Bundle outState) { calls.add("onSaveInstanceState"); }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("onActivityResult " + requestCode); }

    @Override
    public String onCall(Request request) {
        calls.add(request.getAction() + ":" + request.getParamsStr());
        return answer;
    }

    /**
     * A call with action Echo reaches this method instead of onCall, so it is not recorded; with
     * v=1 it returns Echo=1.
     */
    public String onCallEcho(Request request) {
        return "Echo=" + request.get("v");
    }
}
