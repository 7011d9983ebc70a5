/*
 * Receives each DalravexSDK.SendMessage call as a name and a string payload.
 */
package com.dalravex.gamesdk.base;

public interface DalravexListener {
    void SendMessage(String name,String data);
}
