/*
 * Callback type with one method taking a status code and a string parameter.
 */
package com.unity3d.player;

interface IntergrationInterface {
    void Callback(int status, String param);
}
