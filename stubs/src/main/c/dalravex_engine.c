/*
 * Stand-in for the game engine's native library. The real engine loads its own library, which
 * holds DalravexSDK.SetAssetManager, before it calls DalravexSDK.onCreate; this one only keeps the
 * AssetManager it is handed, as the engine does, so that onCreate can run without the engine.
 */
#include <jni.h>

static jobject g_asset_manager = NULL;

JNIEXPORT void JNICALL
Java_com_dalravex_gamesdk_DalravexSDK_SetAssetManager(JNIEnv *env, jclass clazz, jobject manager)
{
    (void) clazz;
    if (g_asset_manager != NULL) {
        (*env)->DeleteGlobalRef(env, g_asset_manager);
        g_asset_manager = NULL;
    }
    if (manager != NULL) {
        g_asset_manager = (*env)->NewGlobalRef(env, manager);
    }
}
