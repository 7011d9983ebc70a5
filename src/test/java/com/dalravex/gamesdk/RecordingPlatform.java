/*
 * Records each DalravexPlatform call as a string in the static calls list, which DalravexSDKTest
 * clears before each test and compares with the expected lists. JSON arguments are appended in
 * their toString form.
 */
package com.dalravex.gamesdk;

import android.content.Context;
import android.os.Bundle;

import com.dalravex.gamesdk.base.DalravexPlatform;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A platform for the tests: records each call it gets, with the meta-data values onInit read. */
public class RecordingPlatform extends DalravexPlatform {
    /**
     * Static and unsynchronized: one list shared by every instance, read by the tests only after
     * the calls return.
     */
    static final List<String> calls = new ArrayList<>();

    @Override public void onCreate(Context context, Bundle savedInstanceState) {
        // Produces, for example, "onCreate EN 1.0.0 1 1": the language, package version, package
        // ID and spread ID fields inherited from DalravexPlatform.
        calls.add("onCreate " + _language + " " + _packageVer + " " + _packageID + " " + _spreadID);
    }
    @Override public void onResume() { calls.add("onResume"); }
    @Override public void onPause() { calls.add("onPause"); }
    @Override public void Init(JSONObject json) { calls.add("Init " + json); }
    @Override public void Login() { calls.add("Login"); }
    @Override public void Logout() { calls.add("Logout"); }
    @Override public void Quit() { calls.add("Quit"); }
    @Override public void CheckCreateRoleStatus(JSONObject json) { calls.add("CheckCreateRoleStatus " + json); }
    @Override public void SwitchAccount() { calls.add("SwitchAccount"); }
    @Override public void Report(JSONObject json) { calls.add("Report " + json); }
    @Override public void Pay(JSONObject json) { calls.add("Pay " + json); }
    @Override public void Call(JSONObject json) { calls.add("Call " + json); }
}
