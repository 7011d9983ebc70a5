package com.dalravex.gamesdk;

/** Loads the engine's native library stand-in, as the engine does before DalravexSDK.onCreate. */
public final class EngineLibrary {
    private EngineLibrary() {}

    public static void load() {
        System.load(System.getProperty("dalravex.engine.library"));
    }
}
